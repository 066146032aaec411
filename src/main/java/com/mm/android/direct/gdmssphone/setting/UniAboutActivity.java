/*
 * Builds the About screen once in onCreate. It fills the title and back button, shows the app
 * version, picks the product icon and hides two rows. On a help row click it builds a URL and a
 * title pair to pass with WebViewActivity.class. Each clickable row has its own inner Function1
 * listener class, whose invoke casts its argument to View and calls a handler on the outer
 * activity. View lookups go through getView, which keeps found views in viewCache.
 */
package com.mm.android.direct.gdmssphone.setting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.more.UserExperienceActivity;
import com.mm.android.direct.more.WebViewActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.HashMap;
import java.util.Locale;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.a.a.a.a_2;
import org.a.a.b;
import org.a.a.e;

public final class UniAboutActivity extends BaseActivity {
    /**
     * Maps boxed view ids to views found by getView; created on first lookup.
     */
    private HashMap viewCache;

    private final void setupView() {
        e.b((TextView)getView(R.id.title_center), R.string.help_title_about);
        ImageView imageView = (ImageView)getView(R.id.title_left_image);

        b.onClick(imageView, new BackClickListener());
        e.a(imageView, R.drawable.title_btn_back);

        RelativeLayout declare = (RelativeLayout)getView(R.id.declare);

        b.onClick(declare, new DeclareClickListener());

        RelativeLayout experience = (RelativeLayout)getView(R.id.user_experience);
        experience.setVisibility(View.GONE);

        b.onClick(experience, new UserExperienceClickListener());
        RelativeLayout guide = (RelativeLayout)getView(R.id.user_protect_guide);
        b.onClick(guide, new ProtectGuideClickListener());
        TextView version = (TextView)getView(R.id.version);
        try {
            // When "openLog" is true, "V" goes between the label and the version name, e.g.
            // label + "V" + "4.1.0".
            version.setText(new StringBuilder().append(getSharedPreferences("dss_config", Context.MODE_PRIVATE).getBoolean("openLog", false)?(getString(R.string.help_version_code) + "V"):getString(R.string.help_version_code)).append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName).toString());
        } catch (PackageManager.NameNotFoundException exception) {
            // sneakyThrow never returns; the throw keyword lets Java treat this branch as ending,
            // and the NameNotFoundException escapes unwrapped and undeclared.
            throw sneakyThrow(exception);
        }

        int resId = R.drawable.about_icon_base_plus;
        // The case labels are the hash codes of the names each branch compares against, and the
        // equals check inside guards against a hash collision; "Plus" hashes to 2490810, which
        // matches no label, so resId keeps the base-plus icon.
        switch("Plus".hashCode()) {
            case 2368718:
                if ("Plus".equals("Lite")) {
                    resId = R.drawable.about_icon_base_lite;
                }
                break;
            case 1001418658:
                if ("Plus".equals("EasyViewerLite")) {
                    resId = R.drawable.about_icon_oversea_lite;
                }
                break;
            case 1001540750:
                if ("Plus".equals("EasyViewerPlus")) {
                    resId = R.drawable.about_icon_oversea_plus;
                }
        }

        e.a((ImageView)getView(R.id.log_enter), resId);
        RelativeLayout funBtn = (RelativeLayout)getView(R.id.new_fun_introduction);
        funBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setupView();
    }

    // Returns the view with the given id, caching the lookup.
    public View getView(int Id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View)viewCache.get(Id);
        // A missing id stores null, so the next call finds nothing cached and searches again.
        if(view == null){
            view = findViewById(Id);
            viewCache.put(Id,view);
        }
        return view;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked at run time, so the original checked exception
        // is thrown as is.
        throw (T) thrown;
    }

    private final class BackClickListener extends Lambda implements Function1 {
        BackClickListener() {
            // 1 is the arity passed to Kotlin's Lambda base, matching Function1's single argument.
            super(1);
        }

        /**
         * Function1 must return a value, so Unit.INSTANCE is returned as the empty result.
         */
        public Object invoke(Object view) {
            this.onBackClick((View)view);
            return Unit.INSTANCE;
        }

        public final void onBackClick(View it) {
            finish();
            // Called right after finish so the closing uses the slide-back animations instead of
            // the default transition.
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
        }
    }

    private final class DeclareClickListener extends Lambda implements Function1 {
        DeclareClickListener() {
            super(1);
        }

        public Object invoke(Object view) {
            this.onDeclareClick((View)view);
            return Unit.INSTANCE;
        }

        public final void onDeclareClick(View it) {
            // The help folder follows the default locale's country: "CN" gives the html-zh folder,
            // any other country the html-en one, with help_declare.html appended.
            Pair[] params = new Pair[]{
                    TuplesKt.to("URL", (Locale.getDefault().getCountry().equals("CN") ? "file:///android_asset/help/html-zh/" : "file:///android_asset/help/html-en/") + "help_declare.html"),
                    TuplesKt.to("title_center", R.string.help_declare)};
            a_2.b(UniAboutActivity.this, WebViewActivity.class, params);
            // Uses the forward slide animations, the reverse of the pair used when leaving with
            // the back button.
            UniAboutActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }

    private final class UserExperienceClickListener extends Lambda implements Function1 {
        UserExperienceClickListener() {
            super(1);
        }

        public Object invoke(Object view) {
            this.onExperienceClick((View)view);
            return Unit.INSTANCE;
        }

        public final void onExperienceClick(View it) {
            Pair[] params = new Pair[0];
            a_2.b(UniAboutActivity.this, UserExperienceActivity.class, params);
            UniAboutActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }


    private final class ProtectGuideClickListener extends Lambda implements Function1 {
        ProtectGuideClickListener() {
            super(1);
        }

        public Object invoke(Object view) {
            this.onGuideClick((View)view);
            return Unit.INSTANCE;
        }

        public final void onGuideClick(View it) {
            // Neither product name equals "Plus", so the declare folder is used; a default country
            // of "CN" picks the _CN page, e.g. Data_Protection_Guideline_CN.html.
            Pair[] params = new Pair[]{TuplesKt.to("URL", (Intrinsics.areEqual("EasyViewerLite", "Plus") || Intrinsics.areEqual("EasyViewerPlus", "Plus") ? "file:///android_asset/declare_easyview/" : "file:///android_asset/declare/") + (Locale.getDefault().getCountry().equals("CN") ? "Data_Protection_Guideline_CN.html" : "Data_Protection_Guideline.html")),
                    TuplesKt.to("title_center", R.string.user_protect_guide)};
            a_2.b(UniAboutActivity.this, WebViewActivity.class, params);
            UniAboutActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }
}
