/*
 * Keeps one Google Tag Manager wrapper per process and pushes analytics events into its data
 * layer. The constructor starts loading the container named by AppPreferences.gtmId, with the
 * bundled default container resource as fallback, and hands the resulting holder to
 * TagManagerHolder when it arrives or after the 2-second timeout. pushEvent creates the instance
 * on first use, and the load is asynchronous, so early events can be pushed before the container
 * has loaded.
 */
package jp.garlarel.util;

import android.content.Context;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.garlarel.api.AppPreferences;
import jp.garlarel.goodroom_android.R;

public class TagManagerHelper {

    /** シングルトンインスタンス. */
    private static TagManagerHelper instance;
    /** Tag Manager. */
    private TagManager tagManager;

    /**
     * コンストラクタ
     * (外部でのインスタンス化不可)
     */
    private TagManagerHelper(Context context) {
        this.tagManager = TagManager.getInstance(context);
        // The callback runs once the container loads or the 2-second wait runs out.
        tagManager.loadContainerPreferNonDefault(AppPreferences.gtmId, R.raw.gtm_default_container).setResultCallback(new ResultCallback<ContainerHolder>(){
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is stored before the status check, so a failed load still provides a
                // holder; the failure is only logged.
                TagManagerHolder.setContainer(containerHolder);
                boolean success = containerHolder.getStatus().isSuccess();
                if (!success) {
                    Logger.logWarning("タグマネージャエラー");
                }
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * シングルトンインスタンスの取得.
     * @param context コンテキスト
     * @return シングルトンインスタンス
     */
    public static synchronized TagManagerHelper getInstance(Context context) {
        // synchronized, so concurrent first calls create a single instance; only the first
        // caller's context is used.
        if (instance == null) {
            // インスタンス化されていなければインスタンス化
            instance = new TagManagerHelper(context);
        }
        return instance;
    }

    /**
     * イベントタグ発火処理
     * @param context コンテキスト
     * @param category カテゴリ名
     * @param action アクション名
     * @param label ラベル名
     */
    public static void pushEvent(final Context context, String category, String action, String label) {
        TagManagerHelper instance = getInstance(context);
        DataLayer dataLayer = instance.tagManager.getDataLayer();
        Map<String, Object> params = DataLayer.mapOf(
                "category", category,
                "action", action,
                "label", label
        );
        // The category is used as the event name and is also sent under the "category" key.
        dataLayer.pushEvent(category, params);
        Logger.logDebug("TagManager push event: [category: "+category+", action: "+action+", label: "+label+"]");
    }
}
