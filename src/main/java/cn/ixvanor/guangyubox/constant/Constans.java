/*
 * Collects app-wide constants in one place: fixed endpoint URLs under two API hosts, download and
 * install state flags, a success response code, and a few mutable static strings that hold the
 * current user, device and author values at runtime. Every URL is written out in full rather than
 * built from the base strings, so each is an independent literal. Only the non-final statics are
 * shared state, and they start empty until other code assigns them.
 */
package cn.ixvanor.guangyubox.constant;

/**
 * 文件名：Constans
 * <p>描述：常量类<br>
 */
public class Constans
{
    /**
     * Each endpoint is a complete literal, so editing BASEURI below changes none of these and a
     * host change must touch every line.
     */
    public static final String CHECKUPDATE_URI = "http://api.appbox.example/app/GetVersion";
    public static final String UPDATESTATUS_URI = "http://api.appbox.example/app/UpdateStatus";
    public static final String CATEGORY_URI = "http://api.appbox.example/app/Category";
    public static final String NEWGAMELIST_URI = "http://api.appbox.example/app/NewGame";
    public static final String CATEGORYHOT_URI = "http://api.appbox.example/app/CategoryHot";
    public static final String CATEGORYNEW_URI = "http://api.appbox.example/app/CategoryNew";
    public static final String TAGHOT_URI = "http://api.appbox.example/app/TagHot";
    public static final String TAGNEW_URI = "http://api.appbox.example/app/TagNew";
    public static final String GAMEDETAIL_URI = "http://api.appbox.example/app/GameDetail";

    public static final String IOSRANKLIST_URI = "http://api.appbox.example/app/iosrank";
    public static final String RANKLIST_URI = "http://api.appbox.example/app/Rank";
    public static final String MUSTPLAY_URI = "http://api.appbox.example/app/Play";

    public static final String STRATEGYLIST_URI = "http://api.appbox.example/app/Gl";
    public static final String STRATEGYDETAIL_URI = "http://api.appbox.example/app/GlDetail";
    public static final String DISCOVERLIST_URI = "http://api.appbox.example/app/Find";
    public static final String DISCOVERDETAIL_URI = "http://api.appbox.example/app/FindDetail";

    public static final String STARSELECT_URI = "http://api.appbox.example/app/IndexRecommand";

    /**
     * BASEURI matches the prefix of most api-host endpoints; for example, CATEGORY_URI is BASEURI
     * plus Category. Nothing here concatenates it.
     */
    public final static String BASEURI = "http://api.appbox.example/app/";
    public static final String SHUFFLING_URI = "http://api.appbox.example/app/IndexPic";
    /**
     * USERURI is the rest-host prefix that the four USER_ constants below extend with login,
     * register, SetAvatar and SetUserInfo.
     */
    public static final String USERURI = "http://rest.appbox.example/app/user/";

    /**
     * VIDEOURI is the prefix repeated in VIDEO_LIST_URI, VIDEO_URI, VIDEO_INFO_URI and
     * VIDEO_MORELIST_URI.
     */
    public static final String VIDEOURI = "http://api.appbox.example/mobile/Androidapp/";
    public static final String VIDEO_LIST_URI = "http://api.appbox.example/mobile/Androidapp/Videolist";
    public static final String VIDEO_URI = "http://api.appbox.example/mobile/Androidapp/index";

    public static final String USER_LOAD = "http://rest.appbox.example/app/user/login";
    public static final String USER_REGISTER = "http://rest.appbox.example/app/user/register";
    public static final String USER_SETHEAD = "http://rest.appbox.example/app/user/SetAvatar";
    public static final String USER_SETUSERINFO = "http://rest.appbox.example/app/user/SetUserInfo";


    public static final String VIDEO_INFO_URI = "http://api.appbox.example/mobile/Androidapp/VspDetail";
    public static final String VIDEO_MORELIST_URI = "http://api.appbox.example/mobile/Androidapp/video_more";
    public static final String GETGIFTLIST_URI = "http://api.appbox.example/app/getcoupon";
    public static final String GETGIFTINFO_URI = "http://api.appbox.example/app/couponinfo";
    public static final String GETCONVERSION_URI = "http://api.appbox.example/app/couponapply";
    public static final String GETMYGIFT_URI = "http://api.appbox.example/app/UserCoupon";
    public static final String GETHT5LIST_URI = "http://api.appbox.example/app/h5type";


    public static final String FEEDBACK_URI = "http://api.appbox.example/app/FeedBack";


    public static final String SEARCH_URI = "http://api.appbox.example/app/Search";
    public static final String SEARCHRECOMMAND_URI = "http://api.appbox.example/app/SearchRecommand";
    public static final String MUSTPLAY_INFO_URI = "http://api.appbox.example/app/PlayList";


    public static final String MYGAME_URI = "http://api.appbox.example/app/CheckExist";

    /**
     * Non-final and starting empty, so any class can overwrite it, and readers see whatever was
     * last assigned.
     */
    public static String author_nj_name = "";


    /**
     * Download states run consecutively from 0 to 6, so each value maps to exactly one state and
     * they can serve as switch cases.
     */
    public static final int FLAG_UNDOWNLOAD = 0x0000;           //未下载
    public static final int FLAG_DOWNLOADING = 0x0001;          //下载中
    public static final int FLAG_DOWNLOADPAUSE = 0x0002;        //下载暂停
    public static final int FLAG_DOWNLOADCOMPLETE = 0x0003;     //下载完成
    public static final int FLAG_UNPREPARES = 0x0004;           //未准备好
    public static final int FLAG_WAITING = 0x0005;              //等待下载
    public static final int FLAG_ERROR = 0X0006;                //下载错误

    /**
     * 0x0021 is 33, outside the 0 to 6 download range, and the install states use decimal 301 to
     * 303, so none of these clash with the download flags.
     */
    public static final int FLAG_UNINSTALL = 0x0021;            //卸载中
    public static final int FLAG_INSTALLINT = 301;              //安装中
    public static final int FLAG_INSTALLFINISH = 302;           //安装完成
    public static final int FLAG_INSTALLFAIL = 303;             //安装失败

    //>>>>>>>>>>>>>>>回调接口的返回状态码>>>>>>>>>>>>>>>>>>>

    public static final int RESPONSE_SUCCESS = 0;   //返回成功

    /**
     * 默认头像路径
     */
    public static String USERPICTUREDIR = "";
    /**
     * 用户id
     */
    public static String USERID = "";
    /**
     * Like USERID and USERPICTUREDIR, this is process-wide mutable state with an empty default, so
     * code that reads it before assignment gets an empty string.
     */
    public static String DEVICEID = "";


    public static final String AUTHOR_NJ = "author_nj";
}
