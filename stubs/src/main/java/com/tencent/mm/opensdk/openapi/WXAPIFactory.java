/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a sign-in service, not rebuilt. The WeChat app
 * it stands for says yes to every authorisation: sendReq(SendAuth.Req) opens the app's
 * <package>.wxapi.WXEntryActivity with the answer, an auth code derived from the app id, as WeChat does
 * after the user confirms. The app hands that intent to handleIntent, which delivers SendAuth.Resp to
 * its handler.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import stubs.server.AccountServer;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wx_type";
    private static final String EXTRA_ERR_CODE = "wx_err_code";
    private static final String EXTRA_CODE = "wx_code";

    /**
     * checkSignature is ignored here, unlike WeChat, which checks the installed WeChat app's
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChat(context, appId);
    }

    private static final class WeChat implements IWXAPI {
        private final Context context;
        private final String appId;
        private boolean registered;

        WeChat(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = appId != null && appId.equals(this.appId);
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || req.getType() != SendAuth.TYPE) {
                return false;
            }
            String pkg = context.getPackageName();
            // Unlike WeChat, Req.state is not echoed back in the answer.
            Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_TYPE, SendAuth.TYPE)
                    .putExtra(EXTRA_ERR_CODE, SendAuth.Resp.ErrCode.ERR_OK)
                    .putExtra(EXTRA_CODE, AccountServer.derive("wx-code", appId));
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
