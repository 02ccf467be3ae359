package ca.velnonia.moniteurdesites;

@SuppressWarnings("all")
public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;

    public static int ic_launcher_background = 0x7f050060;

    public static int purple_200 = 0x7f0502f6;

    public static int purple_500 = 0x7f0502f7;

    public static int purple_700 = 0x7f0502f8;

    public static int teal_200 = 0x7f050305;

    public static int teal_700 = 0x7f050306;

    public static int white = 0x7f05030b;

    private color() {}
  }

  public static final class drawable {
    public static int domotic = 0x7f070086;

    public static int ic_launcher_background = 0x7f070091;

    public static int ic_launcher_foreground = 0x7f070092;

    public static int moniteur_de_sites = 0x7f0700b0;

    private drawable() {}
  }

  public static final class id {
    public static int btnAdd = 0x7f080059;

    public static int btnClearLog = 0x7f08005a;

    public static int btnStart = 0x7f08005b;

    public static int btnStop = 0x7f08005c;

    public static int etUrl = 0x7f0800a3;

    public static int llFooter = 0x7f0800e0;

    public static int main_container = 0x7f0800e2;

    public static int rvSites = 0x7f08015a;

    public static int spinnerDelay = 0x7f08017f;

    public static int svLog = 0x7f080193;

    public static int tvActionBarTitle = 0x7f0801c2;

    public static int tvActionBarVersion = 0x7f0801c3;

    public static int tvCountdown = 0x7f0801c4;

    public static int tvLog = 0x7f0801c5;

    public static int tvSites = 0x7f0801c6;

    public static int tvTitle = 0x7f0801c7;

    public static int tvUrl = 0x7f0801c8;

    public static int tvVersionHeader = 0x7f0801c9;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;

    public static int custom_actionbar = 0x7f0b001d;

    public static int item_site = 0x7f0b0030;

    public static int layout_action_bar = 0x7f0b0031;

    private layout() {}
  }

  public static final class mipmap {
    public static int berger = 0x7f0d0000;

    public static int ic_launcher = 0x7f0d0001;

    public static int ic_launcher_foreground = 0x7f0d0002;

    public static int ic_launcher_round = 0x7f0d0003;

    private mipmap() {}
  }

  public static final class plurals {
    public static int minutes = 0x7f0e0000;

    public static int minutes_only = 0x7f0e0001;

    private plurals() {}
  }

  public static final class raw {
    public static int alert = 0x7f0f0000;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 0x7f10001c;

    public static int btn_add_site = 0x7f100024;

    public static int btn_cancel_label = 0x7f100025;

    public static int btn_clear_log_label = 0x7f100026;

    public static int btn_delete_label = 0x7f100027;

    public static int btn_start_label = 0x7f100028;

    public static int btn_stop_label = 0x7f100029;

    public static int btn_update_label = 0x7f10002a;

    public static int dialog_edit_title = 0x7f10003a;

    public static int error_duplicate_url = 0x7f10003d;

    public static int error_empty_url = 0x7f10003e;

    public static int error_no_sites = 0x7f100040;

    public static int hint_url_example = 0x7f100045;

    public static int keyword_fail = 0x7f10004a;

    public static int label_monitored_sites = 0x7f10004b;

    public static int log_started_prefix = 0x7f10004c;

    public static int log_stopped_label = 0x7f10004d;

    public static int visit_website = 0x7f100104;

    private string() {}
  }

  public static final class style {
    public static int Theme_MoniteurDeSites = 0x7f110276;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int locales_config = 0x7f130002;

    private xml() {}
  }
}
