package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.norvavel.baselibrary.util.share.LoginHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the WeChat app, which these machines lack. */
public final class WeChatApp {
    /** WeChat installed: the app's requests to it are sent (the SDK starts WeChat's entry activity). */
    public static void install() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        // Registers the package with Robolectric's package manager, so lookups of the WeChat
        // package find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** WeChat's answer resp sent to the app's entry activity c, in the intent the SDK's channel writes; c created. */
    public static <T extends Activity> T answer(Class<T> c, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = c.getName();
        args.content = "weixin://sendresp?appid=" + LoginHelper.WECHAT_APP_ID;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The token marks the intent as a message from WeChat, which the SDK's handleIntent checks
        // for.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(app, args);
        // Robolectric only records the started intent, so the activity is built from it here.
        // getNextStartedActivity gives null if send started nothing.
        return Robolectric.buildActivity(c, shadowOf(app).getNextStartedActivity()).setup().get();
    }
}
