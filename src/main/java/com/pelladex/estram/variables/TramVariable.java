/*
 * Mutable record of one tram's reported position and state (address, course, latitude and
 * longitude as doubles, a timestamp, and the node, pktType, region, scDriver and speed values),
 * plus a nested TramInfo with vehicle details and the Google Maps MarkerOptions and Marker tied to
 * it. Every accessor stores or returns the reference as given, and no range or null is checked.
 */
package com.pelladex.estram.variables;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;

public class TramVariable {
	
	
	private String address;
	private int course;
	/**
	 * Latitude sits on the Y axis and longitude on X; both stay 0.0 until set.
	 */
	private double latitudeY;
	/**
	 * The setter keeps the caller's Date object, so later changes to that Date show through this
	 * getter.
	 */
	private Date localDateTime;
	private double longitudeX;
	private String node;
	private String pktType;
	private String region;
	private String scDriver;
	private float speed;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCourse() {
		return course;
	}

	public void setCourse(int course) {
		this.course = course;
	}

	public double getLatitudeY() {
		return latitudeY;
	}

	public void setLatitudeY(double latitudeY) {
		this.latitudeY = latitudeY;
	}

	public Date getLocalDateTime() {
		return localDateTime;
	}

	public void setLocalDateTime(Date localDateTime) {
		this.localDateTime = localDateTime;
	}

	public double getLongitudeX() {
		return longitudeX;
	}

	public void setLongitudeX(double longitudeX) {
		this.longitudeX = longitudeX;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getPktType() {
		return pktType;
	}

	public void setPktType(String pktType) {
		this.pktType = pktType;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getScDriver() {
		return scDriver;
	}

	public void setScDriver(String scDriver) {
		this.scDriver = scDriver;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public TramInfo getTramInfo() {
		return tramInfo;
	}

	public void setTramInfo(TramInfo tramInfo) {
		this.tramInfo = tramInfo;
	}

	public MarkerOptions getMarkerOptions() {
		return markerOptions;
	}

	public void setMarkerOptions(MarkerOptions markerOptions) {
		this.markerOptions = markerOptions;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	/**
	 * Declared below the accessors, which Java allows; all three stay null until their setters
	 * run, and this class never builds or places the marker itself.
	 */
	private TramInfo tramInfo;
	/**
	 * MarkerOptions and Marker come from the Google Maps library; this class only holds them for
	 * whatever code draws the tram.
	 */
	private MarkerOptions markerOptions;
	private Marker marker;

	/**
	 * Static, so a TramInfo holds no reference to a TramVariable and can be created on its own
	 * before setTramInfo links it.
	 */
	public static class TramInfo {

		/**
		 * The only constructor takes all twelve values in this order, with no defaults or checks;
		 * nulls are stored as given.
		 */
		public TramInfo(String licensePlate, String vehicleCellPhone,
				String load, String vehicleClass, String vehicleBrand,
				String vehicleType, String vehicleModel, String notes,
				String savedBy, String chassisNumber, String belongsTo,
				Date dateCreated) {
			// Calls Object's constructor, which would also run without this line.
			super();
			this.licensePlate = licensePlate;
			this.vehicleCellPhone = vehicleCellPhone;
			this.load = load;
			this.vehicleClass = vehicleClass;
			this.vehicleBrand = vehicleBrand;
			this.vehicleType = vehicleType;
			this.vehicleModel = vehicleModel;
			this.notes = notes;
			this.savedBy = savedBy;
			this.chassisNumber = chassisNumber;
			this.belongsTo = belongsTo;
			this.dateCreated = dateCreated;
		}
		private String licensePlate;
		private String vehicleCellPhone;
		private String load;
		private String vehicleClass;
		private String vehicleBrand;
		private String vehicleType;
		private String vehicleModel;
		private String notes;
		private String savedBy;
		private String chassisNumber;
		private String belongsTo;
		private Date dateCreated;

		/**
		 * The accessors have package access, so code outside com.pelladex.estram.variables can
		 * create a TramInfo but can neither read nor change its fields.
		 */
		String getLicensePlate() {
			return licensePlate;
		}

		void setLicensePlate(String licensePlate) {
			this.licensePlate = licensePlate;
		}

		String getVehicleCellPhone() {
			return vehicleCellPhone;
		}

		void setVehicleCellPhone(String vehicleCellPhone) {
			this.vehicleCellPhone = vehicleCellPhone;
		}

		String getLoad() {
			return load;
		}

		void setLoad(String load) {
			this.load = load;
		}

		String getVehicleClass() {
			return vehicleClass;
		}

		void setVehicleClass(String vehicleClass) {
			this.vehicleClass = vehicleClass;
		}

		String getVehicleBrand() {
			return vehicleBrand;
		}

		void setVehicleBrand(String vehicleBrand) {
			this.vehicleBrand = vehicleBrand;
		}

		String getVehicleType() {
			return vehicleType;
		}

		void setVehicleType(String vehicleType) {
			this.vehicleType = vehicleType;
		}

		String getVehicleModel() {
			return vehicleModel;
		}

		void setVehicleModel(String vehicleModel) {
			this.vehicleModel = vehicleModel;
		}

		String getNotes() {
			return notes;
		}

		void setNotes(String notes) {
			this.notes = notes;
		}

		String getSavedBy() {
			return savedBy;
		}

		void setSavedBy(String savedBy) {
			this.savedBy = savedBy;
		}

		String getChassisNumber() {
			return chassisNumber;
		}

		void setChassisNumber(String chassisNumber) {
			this.chassisNumber = chassisNumber;
		}

		String getBelongsTo() {
			return belongsTo;
		}

		void setBelongsTo(String belongsTo) {
			this.belongsTo = belongsTo;
		}

		Date getDateCreated() {
			return dateCreated;
		}

		void setDateCreated(Date dateCreated) {
			this.dateCreated = dateCreated;
		}

	}
}
