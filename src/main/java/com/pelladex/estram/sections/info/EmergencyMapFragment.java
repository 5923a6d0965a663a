/*
 * Shows a Google map of emergency bus stops and five fixed routes, and loads an HTML description
 * into a WebView beside it. onCreate turns the hard-coded coordinate tables into polyline options
 * and stop records. onResume connects a location client, and its onConnected callback fetches the
 * map and starts a background load of the description. When that load ends, it draws the first
 * route, adds every stop marker, centres on a default point and marks the data loaded. From then
 * on, location updates can pick the stop nearest the user's last location and move the camera
 * there. The spinner chooses which route is drawn, one button re-centres on the nearest stop, and
 * another hides or shows the map.
 */
package com.pelladex.estram.sections.info;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pelladex.estram.R;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.variables.EmergencyStopVariable;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the Play services client connection, location updates, the
 * my-location button, the route spinner and both buttons. All of those callbacks share the fields
 * below. Set-up runs in a fixed order: onCreate builds the data, onResume connects, onConnected
 * sets up the map, and the loader's onPostExecute draws it.
 */
public class EmergencyMapFragment extends Fragment implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnMyLocationButtonClickListener, AdapterView.OnItemSelectedListener,
        View.OnClickListener
{

    private static final String TAG = EmergencyMapFragment.class.getSimpleName();

    /**
     * A single request is shared by every instance. It asks for updates every 5000 ms, accepts
     * them as often as every 500 ms, and uses balanced power and accuracy. onConnected passes it
     * to the client each time the client connects.
     */
    private static final LocationRequest REQUEST = LocationRequest.create().setInterval( 5000 )
            .setFastestInterval( 500 ).setPriority( LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY );

    /**
     * The loader fetches a JSON array from this address and reads the HTML description from the
     * array's first object.
     */
    private static final String EMERGENCY_URL = Constants.htmlUrl + "emergency";

    /**
     * This stays null until setUpMapIfNeeded gets a map from mapFragment. That null check makes
     * map set-up, marker option building and the data load happen once per fragment instance.
     * showLine, showAllEmergencyStops and the loader's onPostExecute all expect it to be set.
     */
    private GoogleMap map;
    /**
     * The field is set in onCreate on a first start, or found again in onActivityCreated after
     * recreation. The view-type button hides and shows this fragment.
     */
    private SupportMapFragment mapFragment;
    /**
     * The client is created on the first onResume and reused afterwards. It connects on each
     * resume and disconnects on each pause. findClosestMarker does nothing while it is
     * disconnected.
     */
    private LocationClient locationClient;
    private Button btnViewType;
    private WebView wv;
    private ImageButton animateButton;
    private Spinner spinner;
    /**
     * Each route's polyline stays null until showLine first adds it to the map. After that it is
     * only shown or hidden, never added again.
     */
    private Polyline sskOtogarLine, sskOtogar2Line, esoguOperaLine, operaEsoguLine, otogarSskLine;
    /**
     * Markers are kept in the same order as emergStopsLatLngs. The list stays null until the first
     * showAllEmergencyStops call in onPostExecute, and while it is null findClosestMarker leaves
     * closestMarker untouched.
     */
    private List<Marker> emergencyStopsMarkers;
    /**
     * Holds the result of the last findClosestMarker run that found markers. It keeps its old
     * value while the client is disconnected, and the animate button reads it without searching
     * again.
     */
    private Marker closestMarker;
    /**
     * onCreate builds these stop records from emergStopsLatLngs, one per entry and in the same
     * order. setUpMapIfNeeded turns them into marker options.
     */
    private List<EmergencyStopVariable> emergencyStops;

    /**
     * The constant order matches spinner positions 0 to 4 in onItemSelected. It is also the order
     * in which showAllLines and hideAllLines walk the routes.
     */
    private enum LineType
    {
        SSK_OTOGAR,
        SSK_OTOGAR_2,
        ESOGU_OPERA,
        OPERA_ESOGU,
        OTOGAR_SSK
    }

    /**
     * This is what animateToClosestMarker returns. Callers turn each of the two failure values
     * into its own toast and, for the animate button, a camera move to THE_POINT.
     */
    private enum AnimationResult
    {
        OK,
        CLOSEST_MARKER_NOT_AVAILABLE,
        CLOSEST_MARKER_NOT_VISIBLE;
    }

    /**
     * The table is a flat run of pairs with longitude first: each even index holds a longitude and
     * the next odd index its latitude. onCreate reads two values at a time, so the first pair
     * 30.51804929591648, 39.77717489233628 becomes LatLng(39.77717489233628, 30.51804929591648).
     * The length must stay even, or the i + 1 read runs past the end. Spinner position 0 draws
     * this route.
     */
    private final double[] EMERGENCY_SSK_OTOGAR_LINE = {
            30.51804929591648, 39.77717489233628, 30.51712123658436,
            39.77646161086782, 30.51579592049232, 39.77546616257602,
            30.51471974849427, 39.77462377770353, 30.51383086493883,
            39.77390575829531, 30.51347319329898, 39.77365850099376,
            30.51321708888671, 39.77343251672268, 30.51321367652163,
            39.77323747382037, 30.51321325806245, 39.77323215646853,
            30.51352044682665, 39.7729079652953, 30.51488093625894,
            39.7715362812218, 30.51549319984957, 39.77090963304066,
            30.51582453955984, 39.77059126110675, 30.5169504065007,
            39.76946897549088, 30.51733612633855, 39.76903286840251,
            30.51756807828791, 39.76883549477879, 30.51766209567111,
            39.76879239002709, 30.5179644749101, 39.76889137829105,
            30.51831994293246, 39.76906458141421, 30.51916694338871,
            39.76951114349648, 30.52005871366395, 39.76994602261767,
            30.52012579091613, 39.76998803584015, 30.52017029884349,
            39.77002280421349, 30.5202667930659, 39.77006300437366,
            30.52039314891037, 39.7699568582622, 30.52100544316379,
            39.76934444817645, 30.52194337282237, 39.76858594968246,
            30.52270479836778, 39.7679191849498, 30.52305312817504,
            39.7675811137992, 30.52336712961395, 39.7670284164447,
            30.52361492611917, 39.7664258817798, 30.52377022958056,
            39.76596588472154, 30.52391948946851, 39.7658544878461,
            30.52439536532392, 39.76589205717698, 30.52461074738691,
            39.76603780440743, 30.52515614314916, 39.76625782893731,
            30.52567455050879, 39.76650753605102, 30.52594906953974,
            39.76660564122162, 30.52656613737966, 39.76667929358599,
            30.52745740254469, 39.7666629209493, 30.52866260425034,
            39.76660651881371, 30.52978245242675, 39.7665388076955,
            30.53038781841769, 39.76660985168398, 30.53123277724376,
            39.76680691604744, 30.53304687817891, 39.76718556706486,
            30.53403591228376, 39.76743899056748, 30.53491536618564,
            39.76760073487049, 30.53545497493929, 39.76772969161713,
            30.5380569469461, 39.7675998363848, 30.54051127565583,
            39.76757543155828, 30.54319776971624, 39.76737132154879,
            30.54415311858874, 39.76732653266996, 30.54479162629536,
            39.76726876606882, 30.54536901367477, 39.76709537132014,
            30.54769237497238, 39.76642626711312, 30.54963516189972,
            39.76587226416769, 30.55173384963716, 39.7653154254,
            30.55325889270555, 39.76491668625972, 30.55437633172775,
            39.76458974549085, 30.55516772546853, 39.7643617388573,
            30.55571879561051, 39.76424438557417, 30.55601619611749,
            39.76435877826163, 30.55612807434573, 39.76460041462152,
            30.55619615145202, 39.76515393073557, 30.55630990856221,
            39.76947195316913, 30.55640981822867, 39.77183787898319,
            30.55646410426838, 39.77222956660152, 30.5565100429689,
            39.77263469026616, 30.55649913690763, 39.77303722758563,
            30.55664466144421, 39.7733174253442, 30.55669772934096,
            39.77355490982236, 30.55672267635928, 39.77377902130597,
            30.55661421225592, 39.7739016324166, 30.55641261625716,
            39.77388856373078, 30.5561846381135, 39.77384727503284,
            30.55586533232982, 39.77377214650736, 30.55552758084652,
            39.77383103409493, 30.55496636147083, 39.77398922454055,
            30.55445543817332, 39.77408885736121, 30.5540930603104,
            39.7741700062176, 30.55376754912182, 39.77428359108387,
            30.5535983255873, 39.77432759728834, 30.55352386841808,
            39.77438217699258, 30.5534184646073, 39.77459887475118,
            30.55329947101654, 39.77480362929165, 30.5532249708642,
            39.77497664758467, 30.55305682793464, 39.77510120053369,
            30.5528483585271, 39.77519378331058, 30.55276146096617,
            39.77520897747885, 30.55265443145502, 39.77527612529891
    };

    /**
     * Same longitude-then-latitude pair layout as the table above; spinner position 1 draws this
     * route.
     */
    private final double[] EMERGENCY_SSK_OTOGAR_2_LINE = {
            30.51795400432452, 39.7770980882329, 30.51699284875109,
            39.77818947796907, 30.51582349317156, 39.77920417882743,
            30.51470594834299, 39.78011612019444, 30.51332304830814,
            39.78131486989005, 30.5121506392065, 39.78234174957836,
            30.51081970404538, 39.7836062713099, 30.50998626492296,
            39.7847249196876, 30.50946213790524, 39.7855839122836,
            30.50870119046224, 39.7863458682701, 30.50793023852621,
            39.78731082162969, 30.50746588475, 39.78778660347803,
            30.50636766676155, 39.78764785981112, 30.50468466056302,
            39.78719133406314, 30.50343538545106, 39.78697806647561,
            30.50170898766342, 39.78673228381899, 30.50048643145179,
            39.78640643736235, 30.49989680854499, 39.78603834391181,
            30.49947618512861, 39.78592529402179, 30.49552843624708,
            39.78763993949971, 30.49318294644932, 39.78874580541989,
            30.49127146181628, 39.78948013932968, 30.48962037067961,
            39.78966911265088, 30.48811075568084, 39.7897970424896,
            30.48634474445063, 39.78989051646371, 30.48540763813466,
            39.79001959141596, 30.48499797381951, 39.78952271336248,
            30.48490517854437, 39.78907607510109, 30.48598053268394,
            39.78829765065082, 30.4871594272574, 39.78736153588788,
            30.48770458706058, 39.78697855770867, 30.48888059919614,
            39.78772454300606
    };

    /**
     * Same pair layout, longitude first; spinner position 2 draws this route.
     */
    private final double[] EMERGENCY_ESOGU_OPERA_LINE = {
            30.52555992450828, 39.7811575891134, 30.52525471051644,
            39.78084456470214, 30.52508196283963, 39.7800233879478,
            30.52479693911585, 39.77905542848711, 30.5245596002799,
            39.77812443478617, 30.52437271164995, 39.77743250938005,
            30.52431201983884, 39.77716021497753, 30.52421928564821,
            39.77672607198182, 30.52402044570422, 39.77605493229707,
            30.52380746161897, 39.7756853878043, 30.52382901148878,
            39.77513025351797, 30.52388462668992, 39.77472334699277,
            30.52413831249974, 39.77391413659444, 30.52443429407689,
            39.77300385957923, 30.52470538060474, 39.77218624633809,
            30.52485601569144, 39.77165417109109, 30.52498520370125,
            39.77114097815113, 30.52491609532267, 39.7710344780889,
            30.52478164789042, 39.77092798637692, 30.52461906835609,
            39.77089205288787, 30.52430440149356, 39.77084415295007,
            30.5238904897729, 39.77078213808745, 30.52355568620965,
            39.7707458721773, 30.52327974319425, 39.77072472034904,
            30.52293322445039, 39.77067496113969, 30.52264571194533,
            39.77063827427405, 30.52243441123266, 39.77057600611084,
            30.52224946415461, 39.77055458766751, 30.52199990229713,
            39.77047902635774, 30.52166549295329, 39.77041546112302,
            30.52133126073431, 39.77036604961539, 30.52102733210535,
            39.77030911897192, 30.52071732355474, 39.77015372237755,
            30.52044547755924, 39.77003955382313, 30.52025767577372,
            39.77011101527694, 30.51988762961785, 39.77037106778425,
            30.51956122686534, 39.77060862606034, 30.5190499314912,
            39.77101357113487, 30.5185373294786, 39.77136644765501,
            30.51820518278151, 39.77158057138017, 30.51793683286285,
            39.77172240382372, 30.51772817361661, 39.77177258493808,
            30.51751317145491, 39.77179079727269, 30.5171942725927,
            39.77173978578466, 30.51686408679695, 39.77163765052936,
            30.51654017893891, 39.77141474324663, 30.51627249233082,
            39.7712245057392, 30.51590116784881, 39.77105481690803,
            30.51541676006209, 39.77078055260482, 30.51413159790589,
            39.76999723695479, 30.51367949803236, 39.76971986623342,
            30.51306444283463, 39.7694566173883, 30.512389058107,
            39.76904769044143, 30.51164043838089, 39.76867389703262,
            30.51092936055293, 39.768373922041, 30.51023738972749,
            39.76806014220427, 30.5097977875434, 39.76785162026255,
            30.50925668376757, 39.76775712217005, 30.50800683853033,
            39.76765121324658, 30.50669882757979, 39.76753515340195,
            30.50502604561919, 39.76743056690333, 30.5034021948502,
            39.76743406148324, 30.50201163568934, 39.76730277173717,
            30.50153666903579, 39.76725319222847, 30.5012787794752,
            39.76723227183958, 30.50113316589603, 39.76709185360119,
            30.50107969375214, 39.76665077933608, 30.50098832809384,
            39.76574338007428, 30.50085375583626, 39.76490544529484,
            30.50098654956865, 39.76414964403638, 30.50123737930101,
            39.76294018457825, 30.50133874009481, 39.76237555605965,
            30.50153660089967, 39.76204508690547, 30.50184996373971,
            39.76167819106708, 30.5022475896121, 39.76115129076504,
            30.50253070090507, 39.76044864992318, 30.50281307629579,
            39.75988485348468, 30.50306843376405, 39.75950969065247,
            30.50319389297711, 39.75923229047513, 30.50318499449072,
            39.75906807413069, 30.50297280707812, 39.75878953378572,
            30.50236980928742, 39.75788336481453, 30.50208670217249,
            39.7573988284514, 30.50152494408594, 39.75662109705317,
            30.50128561617231, 39.75632667276152, 30.50108563598172,
            39.7560287398836, 30.50095536579495, 39.75577492855463,
            30.50088174502407, 39.75516657206445, 30.50081943519745,
            39.75409275307592, 30.50080448049357, 39.75351532520671,
            30.5007348250262, 39.75306692697731, 30.50050846240745,
            39.75312507960318, 30.49898705700159, 39.75386538683988,
            30.49783389022618, 39.75441660046329, 30.49729429522944,
            39.75454755584284, 30.49659070699894, 39.75443237224563,
            30.49614187042144, 39.75422513635474, 30.49566635596263,
            39.75403241385555, 30.49507153282313, 39.7537945285567,
            30.49463732839515, 39.75358250569686, 30.49415221535989,
            39.75340346406561, 30.49374488759025, 39.75321891195969,
            30.49360522099407, 39.75309192529705, 30.49385509601027,
            39.75279874948959, 30.4941864069848, 39.75231545461737,
            30.49454034937881, 39.75192473553776, 30.49469592475885,
            39.7517778444662
    };

    /**
     * Same pair layout, longitude first; spinner position 3 draws this route.
     */
    private final double[] EMERGENCY_OPERA_ESOGU_LINE = {
            30.49473657761302, 39.7517452074304, 30.49506507150482,
            39.751643554958, 30.49537468418795, 39.75159954171561,
            30.49593706511426, 39.7515082744973, 30.49692227163129,
            39.75138788566437, 30.49748820067706, 39.75130553470785,
            30.49796332378911, 39.7512473503762, 30.49843560219681,
            39.75113385452164, 30.499071443302, 39.75095080447333,
            30.49962922408922, 39.75071674674631, 30.49997901645317,
            39.75056126687326, 30.50019360974005, 39.75050172203015,
            30.50037960993965, 39.75041389344961, 30.50057771921544,
            39.7503740971374, 30.50060893745887, 39.75049700674042,
            30.50067120507675, 39.75100236138793, 30.50064787379974,
            39.75142566133236, 30.50067018162251, 39.7519987433121,
            30.50072459568053, 39.75265766202448, 30.50074079609362,
            39.75300519097722, 30.5008621304473, 39.75319287630649,
            30.50093022886133, 39.75410728876479, 30.50098975482093,
            39.75531313614267, 30.50110805131987, 39.75571206671563,
            30.50119946891197, 39.75594863057257, 30.50162857450534,
            39.75662547913313, 30.50227250036238, 39.75747072967864,
            30.50287283523615, 39.75827734265304, 30.50317597518546,
            39.75875384437186, 30.50330003311359, 39.75910993731032,
            30.50330058236379, 39.75937819534491, 30.50309445411059,
            39.75965181387333, 30.50292331197586, 39.75994847927993,
            30.50276825859768, 39.76020305575165, 30.50262139754508,
            39.76050029541964, 30.50237806986874, 39.76100126098513,
            30.50223052154458, 39.76124157596053, 30.50209277165408,
            39.76145059089338, 30.50195001757641, 39.76165977856255,
            30.50172412531931, 39.76195810632571, 30.50152943008923,
            39.7622420826729, 30.50142772442366, 39.76244826613954,
            30.5013165136828, 39.7626785370438, 30.50126860295462,
            39.76311268641786, 30.50111410882461, 39.76403059660925,
            30.50098946559099, 39.76463636962327, 30.50095390037282,
            39.76498052697293, 30.50103571383245, 39.76527194735559,
            30.50102131024698, 39.76558801877359, 30.50111818624217,
            39.76601709102373, 30.50117758683522, 39.76635393322317,
            30.50116334608108, 39.76663483117697, 30.50116111611623,
            39.76683925761652, 30.50119392678489, 39.76701614299648,
            30.50125803989451, 39.76708264349439, 30.50141149180111,
            39.76718146381138, 30.5021298301643, 39.76723398534791,
            30.50301582858374, 39.76728867572719, 30.50368275525407,
            39.76731477508155, 30.50541007479361, 39.76737470643597,
            30.50636630047904, 39.76742895974315, 30.50711359683837,
            39.76746019818299, 30.5080871498573, 39.7675915397409,
            30.50868275478695, 39.76761948679044, 30.50920351908122,
            39.76768108930934, 30.50960366543063, 39.76773720730112,
            30.50983055851797, 39.76776050155817, 30.51004306104135,
            39.76786066563051, 30.51053947281913, 39.76809766550707,
            30.5109475529564, 39.76829104262452, 30.51131181711999,
            39.76844512389818, 30.51171270045362, 39.76863368910884,
            30.51213634374854, 39.76881899375481, 30.51233226939121,
            39.76892392675723, 30.51270631616525, 39.76911627073631,
            30.51292295550749, 39.76926482462731, 30.51322404127463,
            39.76939769844876, 30.513452649501, 39.76952103788087,
            30.51371044400147, 39.76965136812473, 30.51391039603444,
            39.76974368340992, 30.51408651416895, 39.76986749125491,
            30.51443636001005, 39.77004526438293, 30.5146802992719,
            39.77019582357408, 30.51489482994591, 39.77033309332393,
            30.51524532218, 39.77051819515966, 30.51544313368676,
            39.77065977211167, 30.51558306041378, 39.77076038208244,
            30.51563081447145, 39.77086323056734, 30.51552708608345,
            39.77096739271901, 30.51521176451709, 39.77126933420036,
            30.5148008745001, 39.77167221154101, 30.51432814703892,
            39.77216996795562, 30.51402009606254, 39.77246361332801,
            30.51372641855646, 39.77277103578943, 30.51344057405062,
            39.77309336357191, 30.51330393950932, 39.77326261975767,
            30.51327158118964, 39.77336228676195, 30.51337152448813,
            39.77347082194483, 30.51474767842504, 39.77456545523907,
            30.51597560335801, 39.77552917502613, 30.51667248320987,
            39.77601517450059, 30.51724899134696, 39.77645339202471,
            30.51790320545091, 39.77695798495098, 30.51802800357973,
            39.77706109339663, 30.51813084004513, 39.77709884008586,
            30.51864543477873, 39.77666237821513, 30.51919318039268,
            39.77629823741329, 30.51975611762469, 39.77598946407749,
            30.52026140522169, 39.77583194058529, 30.52060183802936,
            39.77574438837082, 30.52093182297153, 39.77569189443826,
            30.52117893963424, 39.7757246214039, 30.52134109852673,
            39.77597527840972, 30.52153102553565, 39.77630823194331,
            30.52175664734977, 39.77672692503774, 30.52202141307469,
            39.77711378582401, 30.52227620057157, 39.77747626836553,
            30.52243543740851, 39.77775944987573, 30.52268893257884,
            39.77814618750919, 30.52308000648996, 39.77874129820922,
            30.52323030679086, 39.77898173311461, 30.52334001523711,
            39.77906168881758, 30.52389350194839, 39.77905022109865,
            30.52432918700053, 39.77905532567328, 30.52465930238038,
            39.77902249383015, 30.52493210947333, 39.77904959230609,
            30.5255951290695, 39.77903075121301, 30.52642832633612,
            39.77899517761806, 30.52687510319549, 39.7789904947424,
            30.52720044096132, 39.77899109321844, 30.52751042263721,
            39.77901792395249, 30.52762270131684, 39.77913247069792,
            30.52760323810328, 39.77940064704321, 30.5275869605946,
            39.77968707866062, 30.52764695039259, 39.78001581139001,
            30.52766986414027, 39.78027189192668, 30.52772331972506,
            39.78046447914834, 30.52769277801346, 39.7805627802605,
            30.52730486744346, 39.78071030829014, 30.52697404817584,
            39.78087540330269, 30.5264340252994, 39.78104258629124,
            30.52598583874178, 39.78115400634948, 30.52578188869553,
            39.78121669041034, 30.52560440947175, 39.78115037264084,
            30.52553427285002, 39.78112134488332
    };

    /**
     * Same pair layout, longitude first; spinner position 4 draws this route.
     */
    private final double[] EMERGENCY_OTOGAR_SSK_LINE = {
            30.48887589448827, 39.78774136874078, 30.48938746964659,
            39.78816167593217, 30.48964081056417, 39.78862319752701,
            30.48969142696155, 39.78929669991378, 30.48970399547578,
            39.78959351784697, 30.48966688302284, 39.78976246127918,
            30.49065829968369, 39.78971127564129, 30.49157066860277,
            39.789508036538, 30.49261366006374, 39.7890631396505,
            30.49333834102231, 39.78873501020755, 30.49595304960799,
            39.78759613043118, 30.49842715552391, 39.78649785115925,
            30.49946040294116, 39.78603608657374, 30.50070780972716,
            39.78544787876386, 30.50158534382707, 39.78505378274166,
            30.50172986700088, 39.78518896244567, 30.50194244029207,
            39.78538899362241, 30.50212671944776, 39.78556743102469,
            30.50261083958722, 39.78563406242065, 30.50339420224448,
            39.78571461168475, 30.50486306123084, 39.78588621041984,
            30.50593036820976, 39.78599792569419, 30.50672627431962,
            39.78611704416048, 30.50761920195585, 39.78652165377696,
            30.50807177414837, 39.78678648652011, 30.50820682205718,
            39.78688643956555, 30.50840617415322, 39.78687184426663,
            30.50937874898495, 39.7858483603169, 30.51022126889728,
            39.78460578521968, 30.51071717235984, 39.78389297224359,
            30.51154754369483, 39.78303138782997, 30.51261977322274,
            39.78207898553114, 30.51373171301637, 39.78106640581289,
            30.51557572636127, 39.77954216274438, 30.51664960824885,
            39.77855749600889, 30.51719941315523, 39.77806023051328,
            30.51788815874205, 39.777302026055, 30.51804679479543,
            39.77709624752536, 30.51855722830307, 39.77662942942915,
            30.51909167662325, 39.77628104100106, 30.51982667934793,
            39.77584949413105, 30.52026457503964, 39.77573519179997,
            30.52103565532804, 39.7756170990808, 30.52128129798561,
            39.77565164793745, 30.52143836905373, 39.77599154691572,
            30.52158713924527, 39.77632390492434, 30.52201147639719,
            39.77696911033719, 30.52216940430126, 39.77723065783598,
            30.52226022398108, 39.77738656436851, 30.52235244001037,
            39.77741504610251, 30.52279160332105, 39.77736085806305,
            30.52344618446966, 39.77722692516844, 30.52405540579474,
            39.77713704663498, 30.52425614969602, 39.77712235844606,
            30.52396486526667, 39.77614837599018, 30.52384130079905,
            39.77592228682705, 30.52374519411142, 39.77569889804541,
            30.5237043410541, 39.7752342120259, 30.5238927717411,
            39.77441390819745, 30.52420552746811, 39.77346147788994,
            30.52439226861656, 39.77276659730764, 30.52470235092707,
            39.77188190633788, 30.52483436064742, 39.77132250051839,
            30.52490973133773, 39.7711670287736, 30.52482191210315,
            39.771036426153, 30.52460188210826, 39.77095314866213,
            30.52404802171403, 39.77090361560407, 30.52348477541403,
            39.77083447404269, 30.52281964178206, 39.77075446068023,
            30.5221672074526, 39.77064562605576, 30.5215770119389,
            39.77052996941519, 30.52120622331164, 39.77046395422362,
            30.52099112065, 39.77039663441634, 30.52069472044104,
            39.77023358281565, 30.52045361329561, 39.7701188586418,
            30.52034082824001, 39.77008374883629, 30.52049250033346,
            39.76994027141736, 30.52116929579221, 39.76927657810192,
            30.52178954056052, 39.76879727840898, 30.52225118280497,
            39.76840195293492, 30.52247652127431, 39.7682190929194,
            30.52277331717333, 39.76798589151971, 30.52330007283025,
            39.76761986742096, 30.52378057133139, 39.76740891498241,
            30.52448505866357, 39.76716930967722, 30.52528911440173,
            39.76691486607667, 30.52604579642132, 39.76674311513138,
            30.52629846061756, 39.76671929613602, 30.52659865028535,
            39.76671933749363, 30.52694640585818, 39.76673437278337,
            30.52804940110674, 39.7667156888044, 30.52927264098391,
            39.76661678430233, 30.52984631054703, 39.76662281603244,
            30.53039239972822, 39.76668708437917, 30.53128595891484,
            39.7668968215839, 30.53268404534177, 39.76718826208057,
            30.53350086187147, 39.76737746187244, 30.53476811608923,
            39.76766280666514, 30.53524681869281, 39.76778659305143,
            30.53552925185089, 39.76781099776081, 30.53602322206428,
            39.76780401631708, 30.53655905172099, 39.7677851118327,
            30.53737370155562, 39.76773759232743, 30.5397281603287,
            39.76764521237018, 30.54110875373194, 39.76761086224826,
            30.54221873585454, 39.76752963849889, 30.5443190905335,
            39.767393006536, 30.54503793295099, 39.76726169367642,
            30.54580451104711, 39.7670390299774, 30.54659934164271,
            39.76682699154372, 30.54751019253344, 39.76655368798302,
            30.5509676936208, 39.76558156827535, 30.55284146853185,
            39.76508659124665, 30.55372680470214, 39.76483880298527,
            30.55515585352716, 39.76442258284718, 30.55561129213061,
            39.76432114971494, 30.55584148465415, 39.76435362112308,
            30.55595398154969, 39.76447060281549, 30.55603939406733,
            39.764765102327, 30.55613384239709, 39.76659429077057,
            30.55614872894898, 39.76778585922242, 30.55618412491665,
            39.76906892325268, 30.5562930259787, 39.77089579154095,
            30.55633430171433, 39.77177855711856, 30.55633058804823,
            39.77233015436891, 30.55635618080731, 39.77279019981205,
            30.55616666413189, 39.77317395529004, 30.55596501676157,
            39.7734175521371, 30.55575195721225, 39.7735643692817,
            30.5555719552479, 39.77367526979847, 30.55522006426844,
            39.7738193487918, 30.55491746271719, 39.7739253136048,
            30.55445996203986, 39.77402528153186, 30.55420509881344,
            39.77407983471026, 30.55382157860517, 39.77417217025762,
            30.55356368424382, 39.77428984198165, 30.55339379616762,
            39.77442146685484, 30.55329672129411, 39.77465075068584,
            30.55317286938954, 39.77487940163589, 30.55306505447277,
            39.7750039398227, 30.55285373765515, 39.7751141685301,
            30.55268290934459, 39.77517165449194, 30.55261585438698,
            39.77522246523505
    };

    /**
     * Unlike the route tables, each entry is already a LatLng with latitude first. Array order
     * fixes the order of stop records, marker options and markers. The first entry therefore
     * becomes the starting candidate in the nearest-stop search.
     */
    private final LatLng[] emergStopsLatLngs = {
            new LatLng( 39.77515160583585, 30.55342563170928 ), // emerg and bank
            new LatLng( 39.76853389979877, 30.55545597863404 ), // osmangazi
            new LatLng( 39.76988929012937, 30.52046818777371 ), // valilik
            new LatLng( 39.77671525228617, 30.51867752594438 ), // th
            new LatLng( 39.77978154574313, 30.51551789691424 ), // ninova
            new LatLng( 39.78674899914294, 30.50784789844525 ), // uni
            new LatLng( 39.78633582688604, 30.49885597347778 ), // ogretmen ev
            new LatLng( 39.7764353679749, 30.51706344547293 ), // harmandalı ilkokul
            new LatLng( 39.76985204695461, 30.51988239127494 ), // emniyet
            new LatLng( 39.76630290020988, 30.52522317877797 ), // vakıflar genel müdürlüğü
            new LatLng( 39.77590251184732, 30.52111372837121 ), // köprülü kavşağı
            new LatLng( 39.76471033121781, 30.5556893123134 ), // OSMANGAZİ İLKOKULU
            new LatLng( 39.7676217524329, 30.54263861297177 ), // HASTANE
            new LatLng( 39.76792096421178, 30.5355464288512 ), // Sıhhiye polikliniği
            new LatLng( 39.76695081901629, 30.53054661125988 ), // TÜRKPETROL BENZİNLİK
            new LatLng( 39.77866299399231, 30.52513159981104 ), // İHSANİYE KAVŞAĞI
            new LatLng( 39.75217114151072, 30.49450602876079 ), // 3 Burun Kavşağı
            new LatLng( 39.75414909361398, 30.49883224869961 ), // Aydınay
            new LatLng( 39.75527307321126, 30.50093459648484 ), // Malakdede
            new LatLng( 39.76003095921692, 30.5028865813961 ), // Hoşuca
            new LatLng( 39.76494246779622, 30.5012397467703 ), // Acarlar
            new LatLng( 39.76755890994588, 30.50652706395815 ), // Kılıçarslan
            new LatLng( 39.76966889691337, 30.51299433872451 ), // İhsaniye
    };

    /**
     * setUpMapIfNeeded fills this list with one entry per stop, and the first
     * showAllEmergencyStops call turns the entries into markers. It is never cleared, so it relies
     * on map set-up running only once.
     */
    private List<MarkerOptions> emergencyStopsMarkerOptionsList = new ArrayList<MarkerOptions>();

    // Polylines
    private final int PATH_COLOR = Color.parseColor( "#FF8C00" );
    /**
     * All five routes share one colour. onCreate appends their points before any polyline is added
     * from these options, so each polyline is complete when it is first drawn.
     */
    private PolylineOptions sskOtogarLineOptions = new PolylineOptions().color( PATH_COLOR );
    private PolylineOptions sskOtogar2LineOptions = new PolylineOptions().color( PATH_COLOR );
    private PolylineOptions esoguOperaLineOptions = new PolylineOptions().color( PATH_COLOR );
    private PolylineOptions operaEsoguLineOptions = new PolylineOptions().color( PATH_COLOR );
    private PolylineOptions otogarSskLineOptions = new PolylineOptions().color( PATH_COLOR );

    // State shared between the callbacks and the background loader
    private boolean isMapDataLoaded = false;
    /**
     * Stays true until the first location fix after the data load has been handled, either by
     * onLocationChanged or by the loader's onPostExecute, whichever runs first. It is cleared even
     * when no visible nearest stop was found.
     */
    private boolean isFirstMyLocationChanged = true;
    /**
     * Records whether the map is currently shown. It starts with the map showing, and the
     * view-type button flips it on every click.
     */
    private boolean isMapDisplayed = true;
    /**
     * The loader's onPreExecute sets this. onPostExecute dismisses it if it is still showing, and
     * onDestroy hands it to GlobalProgressDialog.cancel.
     */
    private ProgressDialog progressDialog;

    // Map parameters
    private final int ZOOM = 13;
    /**
     * This is the default camera target. The loader jumps here at ZOOM once the data is in, and
     * the animate button pans back here when no nearest stop can be shown.
     */
    private final LatLng THE_POINT = new LatLng( 39.775174, 30.517926 ); // osmangazi rektorlugu

    // Lifecycle methods
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // A new SupportMapFragment is added on the first onCreate; a recreated fragment gets it
        // back, and onActivityCreated finds it. getMap may return null until its view exists, so
        // map set-up waits for onConnected.
        if( savedInstanceState == null )
        {
            mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().add( R.id.map_frag_container, mapFragment ).commit();
        }

        // The list is sized to the stop count, and the loop keeps array order so marker order
        // follows it later.
        emergencyStops = new ArrayList<EmergencyStopVariable>( emergStopsLatLngs.length );
        for( LatLng latLng : emergStopsLatLngs )
        {
            emergencyStops.add( new EmergencyStopVariable( latLng.latitude, latLng.longitude ) );
        }

        // Each of these five loops steps two doubles at a time. It passes the odd entry as
        // latitude and the even one as longitude, because the tables store longitude first.
        for( int i = 0; i < EMERGENCY_SSK_OTOGAR_LINE.length; i += 2 )
        {
            sskOtogarLineOptions.add( new LatLng( EMERGENCY_SSK_OTOGAR_LINE[i + 1], EMERGENCY_SSK_OTOGAR_LINE[i] ) );
        }

        for( int i = 0; i < EMERGENCY_SSK_OTOGAR_2_LINE.length; i += 2 )
        {
            sskOtogar2LineOptions.add( new LatLng( EMERGENCY_SSK_OTOGAR_2_LINE[i + 1],
                    EMERGENCY_SSK_OTOGAR_2_LINE[i] ) );
        }

        for( int i = 0; i < EMERGENCY_ESOGU_OPERA_LINE.length; i += 2 )
        {
            esoguOperaLineOptions.add( new LatLng( EMERGENCY_ESOGU_OPERA_LINE[i + 1], EMERGENCY_ESOGU_OPERA_LINE[i] ) );
        }

        for( int i = 0; i < EMERGENCY_OPERA_ESOGU_LINE.length; i += 2 )
        {
            operaEsoguLineOptions.add( new LatLng( EMERGENCY_OPERA_ESOGU_LINE[i + 1], EMERGENCY_OPERA_ESOGU_LINE[i] ) );
        }

        for( int i = 0; i < EMERGENCY_OTOGAR_SSK_LINE.length; i += 2 )
        {
            otogarSskLineOptions.add( new LatLng( EMERGENCY_OTOGAR_SSK_LINE[i + 1], EMERGENCY_OTOGAR_SSK_LINE[i] ) );
        }
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );
        // The layout is inflated without attaching it to container; the fragment manager adds the
        // returned view itself.
        View v = inflater.inflate( R.layout.fragment_emergency_map, container, false );
        assert v != null;
        // These view fields are read later by the loader's onPostExecute and by onClick. Both run
        // only after this view exists.
        spinner = (Spinner) v.findViewById( R.id.spinner );
        btnViewType = (Button) v.findViewById( R.id.btn_view_type );
        wv = (WebView) v.findViewById( R.id.wv );
        animateButton = (ImageButton) v.findViewById( R.id.animate_button );
        // Both buttons go to onClick, which tells them apart by view id.
        btnViewType.setOnClickListener( this );
        animateButton.setOnClickListener( this );
        return v;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // A recreated fragment is a new instance whose field starts null. The map fragment added
        // on the first start is therefore looked up again by its container id in the child
        // fragment manager, which restores it.
        if( mapFragment == null )
        {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById( R.id.map_frag_container );
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The client must exist before connect. The outcome arrives later through onConnected or
        // onConnectionFailed, not as a return value.
        setUpLocationClientIfNeeded();
        locationClient.connect();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if( locationClient != null )
        {
            // The next onResume connects again, and onConnected then requests updates again.
            // Between the two, findClosestMarker skips its work and the loader's late first-fix
            // block is skipped.
            locationClient.disconnect();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The data may still be loading when a rotation destroys this fragment; its dialog closes
        // with the activity's window, so the later dismiss finds it gone.
        GlobalProgressDialog.cancel( null, progressDialog );
    }

    // Interface methods
    @Override
    public void onConnected( Bundle dataBundle )
    {
        // Updates are delivered to onLocationChanged. On later reconnects setUpMapIfNeeded finds
        // map already set and returns at once, so only the update request is repeated.
        locationClient.requestLocationUpdates( REQUEST, this );
        setUpMapIfNeeded();
    }

    @Override
    public void onDisconnected()
    {
        // Only a log entry; nothing else reacts to the disconnect.
        Log.i( TAG, "Google Play Services Client disconnected." );
    }

    @Override
    public void onConnectionFailed( ConnectionResult connectionResult )
    {
        // Only a toast. No retry happens here, though the next onResume calls connect again.
        Toast.makeText( getActivity(), R.string.could_not_connect_map_services, Toast.LENGTH_LONG ).show();
    }

    @Override
    public void onLocationChanged( Location location )
    {
        // The location argument is not read; findClosestMarker reads the client's last location
        // instead. The nearest stop is refreshed on every update. The info window and camera move
        // happen only for the first fix after the data has loaded, because both flags must agree.
        findClosestMarker();
        if( isFirstMyLocationChanged && isMapDataLoaded )
        {
            if( closestMarker != null && closestMarker.isVisible() )
            {
                closestMarker.showInfoWindow();
                // Inside this branch the marker has already been checked as non-null and visible,
                // so the result tells the callers which toast, if any, to show.
                AnimationResult result = animateToClosestMarker();
                if( result == AnimationResult.CLOSEST_MARKER_NOT_VISIBLE )
                {
                    Toast.makeText( getActivity(), R.string.closest_emergency_bus_stop_marker_is_not_visible,
                            Toast.LENGTH_LONG ).show();
                }
                else if( result == AnimationResult.CLOSEST_MARKER_NOT_AVAILABLE )
                {
                    Toast.makeText( getActivity(),
                            R.string.there_is_a_problem_to_find_the_closest_emergency_bus_stop, Toast.LENGTH_LONG )
                            .show();
                }
            }
            // The flag is cleared whether or not a visible nearest stop was found. Later updates
            // then only refresh closestMarker and leave the camera where the user put it.
            isFirstMyLocationChanged = false;
        }
    }

    @Override
    public boolean onMyLocationButtonClick()
    {
        // Returning false lets the map go on with its default handling of the my-location button.
        return false;
    }

    @Override
    public void onNothingSelected( AdapterView<?> adapterView )
    {
        // Do nothing
    }

    @Override
    public void onItemSelected( AdapterView<?> adapterView, View view, int position, long id )
    {
        // Every route is hidden first, so only the chosen one stays visible. Any position outside
        // 0 to 4 leaves all routes hidden.
        hideAllLines();
        switch( position )
        {
        case 0:
            showLine( LineType.SSK_OTOGAR );
            break;
        case 1:
            showLine( LineType.SSK_OTOGAR_2 );
            break;
        case 2:
            showLine( LineType.ESOGU_OPERA );
            break;
        case 3:
            showLine( LineType.OPERA_ESOGU );
            break;
        case 4:
            showLine( LineType.OTOGAR_SSK );
            break;
        }
    }

    // Private methods
    private void setUpMapIfNeeded()
    {
        if( map == null )
        {
            // getMap can return null here. map then stays null, and the next onConnected call
            // repeats the whole set-up.
            map = mapFragment.getMap();
            if( map != null )
            {
                // This loop runs only on the first set-up that gets a map, so the options list
                // ends up with exactly one entry per stop.
                for( EmergencyStopVariable emergencyStopVariable : emergencyStops )
                {
                    // Create the marker options and
                    // add them to the list to be used later
                    emergencyStopsMarkerOptionsList.add( new MarkerOptions()
                            .icon( BitmapDescriptorFactory.fromResource( R.drawable.emergency_bus_stop ) )
                            .position( new LatLng( emergencyStopVariable.getLatitude(),
                                    emergencyStopVariable.getLongitude() ) )
                            .title( getString( R.string.emergency_bus_stop ) ) );
                }
                // This turns on the map's own location layer and its button. Button clicks reach
                // onMyLocationButtonClick through the listener below.
                map.setMyLocationEnabled( true );
                map.setOnMyLocationButtonClickListener( this );

                // Starts the background load. Routes and markers are drawn only when the load
                // finishes, not here.
                loadMapDataIfNeeded();

                if( MainActivity.isFirstClosedPlaceWarning )
                {
                    Toast.makeText( getActivity(), R.string.bilgi_acik_alana_cik, Toast.LENGTH_LONG ).show();
                    // Clearing the static flag keeps later map set-ups from showing this hint
                    // again.
                    MainActivity.isFirstClosedPlaceWarning = false;
                }

                // The connection is checked on each map set-up that succeeds. The load still runs
                // either way and chooses its source from the same check.
                if( !MainActivity.hasConnection( getActivity().getApplicationContext() ) )
                {
                    Toast.makeText( getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_LONG )
                            .show();
                }
            }
        }
    }

    private void setUpLocationClientIfNeeded()
    {
        if( locationClient == null )
        {
            // Both callback arguments point at this fragment, so connection results arrive in
            // onConnected and onConnectionFailed. The application context is passed rather than
            // the activity.
            locationClient = new LocationClient( getActivity().getApplicationContext(), this, this );
        }
    }

    private void loadMapDataIfNeeded()
    {
        // onPostExecute sets the flag at the end of a load, and once it is set, this method starts
        // no further load.
        if( !isMapDataLoaded )
        {
            new AsyncTask<Void, Void, String>()
            {
                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                    // The dialog is shown on the main thread before doInBackground starts. Keeping
                    // it in the field lets onPostExecute and onDestroy reach it.
                    progressDialog = GlobalProgressDialog.showGlobal( getActivity() );
                }

                @Override
                protected String doInBackground( Void... params )
                {
                    // Stays null on any failure, and onPostExecute then leaves the WebView without
                    // content.
                    String description = null;
                    JSONObject jsonObject = null;
                    JSONArray jsonArray;
                    try
                    {
                        // There are three sources. MainActivity.emergency is used when firstTime
                        // is set and there is no connection. A getJSON fetch with the flag false
                        // is used when connected, and getJSON with the flag true otherwise. Each
                        // source must parse as a JSON array whose first object holds the
                        // description.
                        if( MainActivity.firstTime
                                && !MainActivity.hasConnection( getActivity().getApplicationContext() ) )
                        {
                            jsonArray = new JSONArray( MainActivity.emergency );
                        }
                        else if( MainActivity.hasConnection( getActivity().getApplicationContext() ) )
                        {
                            jsonArray = new JSONArray( JSONOperations.getJSON( EMERGENCY_URL, false ) );
                        }
                        else
                        {
                            jsonArray = new JSONArray( JSONOperations.getJSON( EMERGENCY_URL, true ) );
                        }
                        // Only the first array element is read. An empty array throws here, and
                        // the catch below leaves jsonObject null.
                        jsonObject = jsonArray.getJSONObject( 0 );
                    }
                    catch( Exception e )
                    {
                        // Any parse or fetch failure is only printed. Control then falls through
                        // to the null check with no object.
                        e.printStackTrace();
                    }
                    // Without an object there is no description, so null is returned before the
                    // key lookup.
                    if( jsonObject == null )
                        return description;

                    try
                    {
                        // The key name comes from a string resource. A missing key throws
                        // JSONException, which is printed and leaves description null.
                        description = jsonObject.getString( getString( R.string.tag_html_description ) );
                    }
                    catch( JSONException e )
                    {
                        e.printStackTrace();
                    }
                    catch( NumberFormatException e )
                    {
                        e.printStackTrace();
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }

                    // Either the HTML string or null is returned; onPostExecute handles both.
                    return description;
                }

                @Override
                protected void onPostExecute( String description )
                {
                    super.onPostExecute( description );
                    // The dialog is checked first because it may no longer be showing by the time
                    // the load ends.
                    if( progressDialog != null && progressDialog.isShowing() )
                        progressDialog.dismiss();

                    // The white background is set whether or not there is content. A null
                    // description leaves the WebView blank.
                    wv.setBackgroundResource( R.color.white );
                    // Loaded as HTML text in UTF-8 with no base URL.
                    if( description != null )
                        wv.loadDataWithBaseURL( null, description, "text/html", "UTF-8", "UTF-8" );

                    // The spinner listener is attached only now, so route selection starts once
                    // the map and data are ready. The direct call that follows then draws route 0
                    // at once instead of waiting for a spinner callback.
                    spinner.setOnItemSelectedListener( EmergencyMapFragment.this );
                    onItemSelected( spinner, null, 0, -1 );
                    // This first call adds the markers. Once emergencyStopsMarkers is non-null,
                    // findClosestMarker can start working.
                    showAllEmergencyStops();

                    // Go to province
                    map.moveCamera( CameraUpdateFactory.newLatLngZoom( THE_POINT, ZOOM ) );
                    // The flag is set only after routes, markers and camera are in place. Because
                    // of that ordering, onLocationChanged never tries to show a stop before its
                    // marker exists.
                    isMapDataLoaded = true;

                    // Covers a location fix that came in while data was loading. onLocationChanged
                    // skipped its first-fix handling then, because isMapDataLoaded was still
                    // false, so the last known location is used here instead. A client that
                    // onPause disconnected meanwhile has none to give.
                    if( locationClient != null && locationClient.isConnected()
                            && locationClient.getLastLocation() != null )
                    {
                        findClosestMarker();
                        // These are the same first-fix steps as in onLocationChanged, guarded by
                        // the same flag. Whichever path runs first is the only one that moves the
                        // camera.
                        if( isFirstMyLocationChanged )
                        {
                            if( closestMarker != null && closestMarker.isVisible() )
                            {
                                closestMarker.showInfoWindow();
                                AnimationResult result = animateToClosestMarker();
                                if( result == AnimationResult.CLOSEST_MARKER_NOT_VISIBLE )
                                {
                                    Toast.makeText( getActivity(),
                                            R.string.closest_emergency_bus_stop_marker_is_not_visible, Toast.LENGTH_LONG )
                                            .show();
                                }
                                else if( result == AnimationResult.CLOSEST_MARKER_NOT_AVAILABLE )
                                {
                                    Toast.makeText( getActivity(),
                                            R.string.there_is_a_problem_to_find_the_closest_emergency_bus_stop,
                                            Toast.LENGTH_LONG ).show();
                                }
                            }
                            // Cleared here as well, so a location update arriving after this block
                            // does not move the camera a second time.
                            isFirstMyLocationChanged = false;
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Calls showLine for each route in enum order, adding any polyline that is not yet on the map.
     * map must be set before this runs.
     */
    private void showAllLines()
    {
        for( LineType type : LineType.values() )
        {
            showLine( type );
        }
    }

    /**
     * Adds a route's polyline on its first show and only toggles its visibility afterwards. Each
     * options object therefore becomes a polyline at most once. map must be non-null;
     * onItemSelected reaches this only after onPostExecute has attached the listener with map set.
     */
    private void showLine( LineType type )
    {
        switch( type )
        {
        case SSK_OTOGAR:
            if( sskOtogarLine == null )
            {
                sskOtogarLine = map.addPolyline( sskOtogarLineOptions );
            }
            else
            {
                sskOtogarLine.setVisible( true );
            }
            break;
        case SSK_OTOGAR_2:
            if( sskOtogar2Line == null )
            {
                sskOtogar2Line = map.addPolyline( sskOtogar2LineOptions );
            }
            else
            {
                sskOtogar2Line.setVisible( true );
            }
            break;
        case ESOGU_OPERA:
            if( esoguOperaLine == null )
            {
                esoguOperaLine = map.addPolyline( esoguOperaLineOptions );
            }
            else
            {
                esoguOperaLine.setVisible( true );
            }
            break;
        case OPERA_ESOGU:
            if( operaEsoguLine == null )
            {
                operaEsoguLine = map.addPolyline( operaEsoguLineOptions );
            }
            else
            {
                operaEsoguLine.setVisible( true );
            }
            break;
        case OTOGAR_SSK:
            if( otogarSskLine == null )
            {
                otogarSskLine = map.addPolyline( otogarSskLineOptions );
            }
            else
            {
                otogarSskLine.setVisible( true );
            }
            break;
        }
    }

    private void hideAllLines()
    {
        // Calls hideLine for each route in enum order; routes that were never drawn are skipped
        // inside hideLine.
        for( LineType type : LineType.values() )
        {
            hideLine( type );
        }
    }

    /**
     * The null checks let hiding run before a route has ever been drawn; such a route just stays
     * undrawn.
     */
    private void hideLine( LineType type )
    {
        switch( type )
        {
        case SSK_OTOGAR:
            if( sskOtogarLine != null )
            {
                sskOtogarLine.setVisible( false );
            }
            break;
        case SSK_OTOGAR_2:
            if( sskOtogar2Line != null )
            {
                sskOtogar2Line.setVisible( false );
            }
            break;
        case ESOGU_OPERA:
            if( esoguOperaLine != null )
            {
                esoguOperaLine.setVisible( false );
            }
            break;
        case OPERA_ESOGU:
            if( operaEsoguLine != null )
            {
                operaEsoguLine.setVisible( false );
            }
            break;
        case OTOGAR_SSK:
            if( otogarSskLine != null )
            {
                otogarSskLine.setVisible( false );
            }
            break;
        }
    }

    /**
     * The first call adds one marker per options entry, keeping the same order. Later calls only
     * make the existing markers visible again, so no duplicates are added.
     */
    private void showAllEmergencyStops()
    {
        if( emergencyStopsMarkers == null )
        {
            emergencyStopsMarkers = new ArrayList<Marker>( emergencyStopsMarkerOptionsList.size() );
            for( MarkerOptions markerOptions : emergencyStopsMarkerOptionsList )
            {
                emergencyStopsMarkers.add( map.addMarker( markerOptions ) );
            }
        }
        else
        {
            for( Marker emergency : emergencyStopsMarkers )
            {
                emergency.setVisible( true );
            }
        }
    }

    /**
     * A linear scan for the marker nearest the client's last location. It starts from the first
     * marker and replaces the best only when a distance is strictly shorter, so ties keep the
     * earlier marker. For example, with distances 300 m, 120 m and 120 m, the second marker wins.
     * Nothing changes while the client is disconnected or before any markers exist.
     */
    private synchronized void findClosestMarker()
    {
        if( locationClient != null && locationClient.isConnected() )
        {
            // The scan reads the fix cached by the client rather than a location passed in, so
            // every caller gets the same source.
            Location myLoc = locationClient.getLastLocation();
            if( emergencyStopsMarkers != null && emergencyStopsMarkers.size() >= 1 )
            {
                // The first marker is taken as the starting best before the loop. The loop then
                // also compares that marker with itself, which never replaces it.
                closestMarker = emergencyStopsMarkers.get( 0 );
                LatLng first = closestMarker.getPosition();
                // Each marker position is wrapped in a Location only so that distanceTo can
                // measure metres to myLoc.
                Location closLoc = new Location( "" );
                closLoc.setLatitude( first.latitude );
                closLoc.setLongitude( first.longitude );
                for( Marker marker : emergencyStopsMarkers )
                {
                    LatLng position = marker.getPosition();
                    Location loc = new Location( "" );
                    loc.setLatitude( position.latitude );
                    loc.setLongitude( position.longitude );
                    try
                    {
                        // The best distance is recomputed from closLoc on each pass instead of
                        // being stored. Any exception from the comparison is logged, and the scan
                        // continues with the current best.
                        if( loc.distanceTo( myLoc ) < closLoc.distanceTo( myLoc ) )
                        {
                            closLoc = loc;
                            closestMarker = marker;
                        }
                    }
                    catch( NullPointerException e )
                    {
                        Log.e( TAG, e.toString() );
                    }
                    catch( Exception e )
                    {
                        Log.e( TAG, e.toString() );
                    }
                }
            }
        }
    }

    /**
     * Returns OK after showing the info window and animating to a visible nearest marker. It
     * returns CLOSEST_MARKER_NOT_VISIBLE when that marker is hidden, and
     * CLOSEST_MARKER_NOT_AVAILABLE when no search has produced one yet. Markers exist only after
     * map set-up, so map is set whenever closestMarker is.
     */
    private AnimationResult animateToClosestMarker()
    {
        AnimationResult result = AnimationResult.OK;
        if( closestMarker != null )
        {
            if( closestMarker.isVisible() )
            {
                closestMarker.showInfoWindow();
                // Animates the camera to the marker and leaves the zoom level unchanged.
                map.animateCamera( CameraUpdateFactory.newLatLng( closestMarker.getPosition() ) );
            }
            else
            {
                result = AnimationResult.CLOSEST_MARKER_NOT_VISIBLE;
            }
        }
        else
        {
            result = AnimationResult.CLOSEST_MARKER_NOT_AVAILABLE;
        }
        return result;
    }

    @Override
    public void onClick( View v )
    {
        // The switch uses view ids, so only the two buttons wired in onCreateView get a response.
        switch( v.getId() )
        {
        case R.id.animate_button:
            // Uses the last computed closestMarker without searching again, so the target is the
            // stop found at the latest location update.
            AnimationResult result = animateToClosestMarker();
            if( result == AnimationResult.CLOSEST_MARKER_NOT_VISIBLE )
            {
                Toast.makeText( getActivity(), R.string.closest_emergency_bus_stop_marker_is_not_visible,
                        Toast.LENGTH_SHORT ).show();
                // When no closest marker can be shown, the camera goes back to the default point
                // instead, once there is a map.
                if( map != null )
                {
                    // The map check is needed because this button works even before
                    // setUpMapIfNeeded has obtained a map.
                    map.animateCamera( CameraUpdateFactory.newLatLng( THE_POINT ) );
                }
            }
            else if( result == AnimationResult.CLOSEST_MARKER_NOT_AVAILABLE )
            {
                Toast.makeText( getActivity(), R.string.there_is_a_problem_to_find_the_closest_emergency_bus_stop,
                        Toast.LENGTH_SHORT ).show();
                if( map != null )
                {
                    map.animateCamera( CameraUpdateFactory.newLatLng( THE_POINT ) );
                }
            }
            break;

        case R.id.btn_view_type:
            // Hiding the map also hides its route spinner and animate button. The spinner becomes
            // INVISIBLE and keeps its space, while the animate button becomes GONE. The button
            // text names the view the next click will bring back.
            if( isMapDisplayed )
            {
                spinner.setVisibility( View.INVISIBLE );
                btnViewType.setText( R.string.map );
                // The map fragment is hidden through the child fragment manager, the same one that
                // added it in onCreate.
                getChildFragmentManager().beginTransaction().hide( mapFragment ).commit();
                animateButton.setVisibility( View.GONE );
            }
            else
            {
                spinner.setVisibility( View.VISIBLE );
                btnViewType.setText( R.string.list );
                getChildFragmentManager().beginTransaction().show( mapFragment ).commit();
                animateButton.setVisibility( View.VISIBLE );
            }
            // Flipped after either branch, so the next click takes the other branch.
            isMapDisplayed = !isMapDisplayed;
            break;
        }

    }

}
