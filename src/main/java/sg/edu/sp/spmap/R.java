package sg.edu.sp.spmap;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int isLandscape=0x7f070000;
    }
    public static final class color {
        public static final int black=0x7f050000;
        public static final int blue=0x7f050001;
        public static final int gray=0x7f050003;
        public static final int red=0x7f050002;
        public static final int white=0x7f050004;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int aboutblack=0x7f020001;
        public static final int acadschools=0x7f020002;
        public static final int aed=0x7f020003;
        public static final int aedautomatedexternaldefibrillator=0x7f020004;
        public static final int alumni=0x7f020005;
        public static final int appsplash=0x7f020006;
        public static final int atm=0x7f020007;
        public static final int atmautomatedtellermachine=0x7f020008;
        public static final int btn=0x7f020009;
        public static final int busandmrt=0x7f02000a;
        public static final int carparks=0x7f02000b;
        public static final int category=0x7f02000c;
        public static final int deptoffices=0x7f02000d;
        public static final int dining=0x7f02000e;
        public static final int gates=0x7f02000f;
        public static final int headingoff=0x7f020010;
        public static final int headingon=0x7f020011;
        public static final int ic_menu_search=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int industryservices=0x7f020014;
        public static final int itservices=0x7f020015;
        public static final int lecturetheatres=0x7f020016;
        public static final int libraries=0x7f020017;
        public static final int livecam=0x7f020018;
        public static final int location=0x7f020019;
        public static final int marker=0x7f02001a;
        public static final int panorama=0x7f02001b;
        public static final int photocopyservices=0x7f02001c;
        public static final int plazahallandexhibition=0x7f02001d;
        public static final int socialspaces=0x7f02001e;
        public static final int splogo=0x7f02001f;
        public static final int sportsfacilities=0x7f020020;
        public static final int studentservices=0x7f020021;
        public static final int taxistand=0x7f020022;
        public static final int taxistands=0x7f020023;
        public static final int teachingblocks=0x7f020024;
        public static final int teachingfacilities=0x7f020025;
        public static final int technologycentres=0x7f020026;
        public static final int unavailableimage=0x7f020027;
        public static final int video=0x7f020028;
    }
    public static final class id {
        public static final int ImageView01=0x7f090019;
        public static final int Tv=0x7f090006;
        public static final int about=0x7f09000d;
        public static final int addrotation=0x7f09000c;
        public static final int bottomButtons=0x7f09000e;
        public static final int button1=0x7f090007;
        public static final int category=0x7f090004;
        public static final int description=0x7f090014;
        public static final int distance_label=0x7f090017;
        public static final int identity_label=0x7f090018;
        public static final int imgBtn=0x7f090001;
        public static final int livecambtn=0x7f090011;
        public static final int location=0x7f09000b;
        public static final int locationimage=0x7f090013;
        public static final int map=0x7f090009;
        public static final int marker=0x7f090008;
        public static final int panoramabtn=0x7f09000f;
        public static final int path=0x7f09001e;
        public static final int relative=0x7f090012;
        public static final int search1=0x7f09000a;
        public static final int showAllBtn=0x7f09001b;
        public static final int splogo=0x7f090002;
        public static final int spmap=0x7f09001a;
        public static final int sub_label=0x7f090016;
        public static final int title_label=0x7f090015;
        public static final int tv=0x7f090000;
        public static final int vdobtn=0x7f090010;
        public static final int video_view=0x7f09001c;
        public static final int videoview=0x7f09001d;
        public static final int webView1=0x7f090005;
        public static final int web_engine=0x7f090003;
    }
    public static final class layout {
        public static final int callout=0x7f030000;
        public static final int calloutstyle=0x7f030001;
        public static final int category=0x7f030002;
        public static final int info=0x7f030003;
        public static final int list_location=0x7f030004;
        public static final int livecam=0x7f030005;
        public static final int location=0x7f030006;
        public static final int main=0x7f030007;
        public static final int panorama=0x7f030008;
        public static final int photo=0x7f030009;
        public static final int searchable=0x7f03000a;
        public static final int single_list_item=0x7f03000b;
        public static final int splash=0x7f03000c;
        public static final int tablayout=0x7f03000d;
        public static final int titlebar=0x7f03000e;
        public static final int titles=0x7f03000f;
        public static final int video=0x7f030010;
        public static final int videostream=0x7f030011;
    }
    public static final class string {
        public static final int Refresh=0x7f080004;
        public static final int app_name=0x7f080001;
        public static final int hello=0x7f080000;
        public static final int search_hint=0x7f080002;
        public static final int search_label=0x7f080003;
    }
    public static final class style {
        public static final int CustomTheme=0x7f060001;
        public static final int CustomWindowTitleBackground=0x7f060000;
        public static final int FillingParent=0x7f060003;
        public static final int HeadingText=0x7f060004;
        public static final int LinkText=0x7f060007;
        public static final int NormalText=0x7f060006;
        public static final int SubHeadingText=0x7f060005;
        public static final int WindowTitleBackground=0x7f060009;
        public static final int WrappingContent=0x7f060002;
        public static final int searchBackgroundStyle=0x7f060008;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
    }
}
