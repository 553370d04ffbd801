package com.galnelix.escan;

public final class R {
    public static final class animator {
        public static final int info=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int blue=0x7f050009;
        public static final int busy_indicator=0x7f050013;
        public static final int button_normal=0x7f050014;
        public static final int button_pressed=0x7f050015;
        public static final int canvas=0x7f050010;
        public static final int cyan=0x7f05000c;
        public static final int dark_gray=0x7f05000f;
        public static final int gray=0x7f050003;
        public static final int gray_black=0x7f050005;
        public static final int gray_light=0x7f050004;
        public static final int gray_moderate=0x7f050006;
        public static final int green=0x7f050008;
        public static final int light_gray=0x7f05000d;
        public static final int light_gray2=0x7f05000e;
        public static final int magenta=0x7f05000b;
        public static final int orange=0x7f050002;
        public static final int page_indicator=0x7f050012;
        public static final int red=0x7f050007;
        public static final int seek_progress=0x7f05001c;
        public static final int seek_thumb=0x7f05001b;
        public static final int text_border_focused=0x7f05001a;
        public static final int text_border_normal=0x7f050018;
        public static final int text_border_pressed=0x7f050019;
        public static final int text_normal=0x7f050016;
        public static final int text_pressed=0x7f050017;
        public static final int toolbar=0x7f050011;
        public static final int white=0x7f050000;
        public static final int yellow=0x7f05000a;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int black=0x7f020039;
        public static final int blue=0x7f02003d;
        public static final int breakground=0x7f020000;
        public static final int breakground_black_transparent=0x7f020001;
        public static final int btn_all=0x7f020002;
        public static final int btn_all_clicked=0x7f020003;
        public static final int btn_all_selector=0x7f020004;
        public static final int btn_back=0x7f020005;
        public static final int btn_back_clicked=0x7f020006;
        public static final int btn_back_selector=0x7f020007;
        public static final int btn_cfg=0x7f020008;
        public static final int btn_cfg_clicked=0x7f020009;
        public static final int btn_cfg_disabled=0x7f02000a;
        public static final int btn_config_selector=0x7f02000b;
        public static final int btn_save=0x7f02000c;
        public static final int btn_save_clicked=0x7f02000d;
        public static final int btn_save_disabled=0x7f02000e;
        public static final int btn_save_selector=0x7f02000f;
        public static final int busy=0x7f020010;
        public static final int button=0x7f020011;
        public static final int caveat=0x7f020012;
        public static final int checkbox=0x7f020013;
        public static final int checkbox_clicked=0x7f020014;
        public static final int checkbox_selector=0x7f020015;
        public static final int cyan=0x7f020040;
        public static final int darkdenim3=0x7f020016;
        public static final int del=0x7f020017;
        public static final int del_clicked=0x7f020018;
        public static final int del_disabled=0x7f020019;
        public static final int del_selector=0x7f02001a;
        public static final int gray=0x7f02003a;
        public static final int green=0x7f02003c;
        public static final int ic_launcher=0x7f02001b;
        public static final int jpg=0x7f02001c;
        public static final int light_gray=0x7f020041;
        public static final int logo16x9=0x7f02001d;
        public static final int logo3x4=0x7f02001e;
        public static final int logo4x3=0x7f02001f;
        public static final int logo9x16=0x7f020020;
        public static final int magenta=0x7f02003f;
        public static final int page_num=0x7f020021;
        public static final int pdf=0x7f020022;
        public static final int png=0x7f020023;
        public static final int red=0x7f02003b;
        public static final int rotate_left=0x7f020024;
        public static final int rotate_right=0x7f020025;
        public static final int save=0x7f020026;
        public static final int save_clicked=0x7f020027;
        public static final int search=0x7f020028;
        public static final int search_background=0x7f020029;
        public static final int search_clicked=0x7f02002a;
        public static final int search_selector=0x7f02002b;
        public static final int seek_progress=0x7f02002c;
        public static final int seek_thumb=0x7f02002d;
        public static final int share=0x7f02002e;
        public static final int share_clicked=0x7f02002f;
        public static final int share_disabled=0x7f020030;
        public static final int share_selector=0x7f020031;
        public static final int tiff=0x7f020032;
        public static final int tiled_background=0x7f020033;
        public static final int trash=0x7f020034;
        public static final int trash_clicked=0x7f020035;
        public static final int trash_disabled=0x7f020036;
        public static final int trash_selector=0x7f020037;
        public static final int white=0x7f020038;
        public static final int yellow=0x7f02003e;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0a0007;
        public static final int ListView=0x7f0a000c;
        public static final int ProgBarPercentage=0x7f0a0011;
        public static final int RelativeConfig=0x7f0a0005;
        public static final int RelativeLayout1=0x7f0a0002;
        public static final int RelativeLayoutLogo=0x7f0a0000;
        public static final int action_close=0x7f0a002c;
        public static final int action_open=0x7f0a002b;
        public static final int action_settings=0x7f0a002d;
        public static final int btnAll=0x7f0a0008;
        public static final int btnCancel=0x7f0a0006;
        public static final int btnConfigCancel=0x7f0a0017;
        public static final int btnConfigOk=0x7f0a0018;
        public static final int btnConfigStop=0x7f0a0016;
        public static final int container=0x7f0a0001;
        public static final int docNameText=0x7f0a0020;
        public static final int editAboutDName=0x7f0a001c;
        public static final int editConfigName=0x7f0a0015;
        public static final int editTSearch=0x7f0a0003;
        public static final int fileCheck=0x7f0a002a;
        public static final int fileImage=0x7f0a0027;
        public static final int fileName=0x7f0a0028;
        public static final int fileTypeDateSize=0x7f0a0029;
        public static final int getFileLayout=0x7f0a000e;
        public static final int getFileProgress=0x7f0a0010;
        public static final int imageConfig=0x7f0a000b;
        public static final int imageConfigView=0x7f0a0012;
        public static final int imageShare=0x7f0a0009;
        public static final int imageTrash=0x7f0a000a;
        public static final int imageView1=0x7f0a0004;
        public static final int linkButton=0x7f0a0021;
        public static final int lowerButtons=0x7f0a0024;
        public static final int pageNumber=0x7f0a0026;
        public static final int pageSlider=0x7f0a0025;
        public static final int rotateLeft=0x7f0a0023;
        public static final int rotateRight=0x7f0a0022;
        public static final int switcher=0x7f0a001e;
        public static final int textAboutDName=0x7f0a001d;
        public static final int textAboutName=0x7f0a001b;
        public static final int textAboutVersion=0x7f0a0019;
        public static final int textConfigDST=0x7f0a0014;
        public static final int textConfigName=0x7f0a0013;
        public static final int textGetFileNow=0x7f0a000f;
        public static final int textNoFiles=0x7f0a000d;
        public static final int textVersion=0x7f0a001a;
        public static final int topBar0Main=0x7f0a001f;
    }
    public static final class layout {
        public static final int activity_logo=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_rename=0x7f030002;
        public static final int activity_set=0x7f030003;
        public static final int buttons=0x7f030004;
        public static final int list_view_item=0x7f030005;
        public static final int textentry=0x7f030006;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int aboutLicense=0x7f07000b;
        public static final int app_name=0x7f070000;
        public static final int cancel=0x7f070001;
        public static final int cannot_open_buffer=0x7f07001f;
        public static final int cannot_open_document=0x7f070023;
        public static final int cannot_open_document_Reason=0x7f07001d;
        public static final int cannot_open_file_Path=0x7f07001e;
        public static final int choose_value=0x7f070021;
        public static final int close=0x7f070018;
        public static final int delete=0x7f070009;
        public static final int deviceName=0x7f070005;
        public static final int dismiss=0x7f070022;
        public static final int document_has_changes_save_them_=0x7f07001a;
        public static final int enter_password=0x7f070024;
        public static final int exitProgram=0x7f070015;
        public static final int fill_out_text_field=0x7f070020;
        public static final int libaryLicense=0x7f07000e;
        public static final int libaryName=0x7f07000c;
        public static final int libaryVerson=0x7f07000d;
        public static final int licenseURL=0x7f07000f;
        public static final int menu_close=0x7f070014;
        public static final int menu_main=0x7f070004;
        public static final int menu_open=0x7f070013;
        public static final int menu_set=0x7f070003;
        public static final int no=0x7f07001c;
        public static final int noConnection=0x7f070019;
        public static final int noFiles=0x7f070002;
        public static final int not_supported=0x7f070026;
        public static final int ok=0x7f070008;
        public static final int okay=0x7f070025;
        public static final int receiveFile=0x7f070007;
        public static final int rename=0x7f070012;
        public static final int search=0x7f07000a;
        public static final int skip=0x7f070011;
        public static final int stop=0x7f070010;
        public static final int titleError=0x7f070016;
        public static final int titleWarning=0x7f070017;
        public static final int version=0x7f070006;
        public static final int yes=0x7f07001b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppMupdfTheme=0x7f080002;
        public static final int AppTheme=0x7f080001;
        public static final int MyCheckBox=0x7f080003;
        public static final int MyReName=0x7f080004;
        public static final int TitleBackgroundColor=0x7f080005;
    }
}
