package com.nornero.tvbox.bmc.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.JsonObject;
import com.nornero.tvbox.bmc.api.ITVBoxBMCService;

/**
 * Stand-in for the TV box's own BMC service (a device service of the box's system, bound by
 * TVBoxBMCManager with the action TVBOX_BMC_SERVICE). It records what the app reports to it
 * (authentication, bind / unbind, password check, keep-alives, upgrade requests) and answers the
 * account and version info, as JSON, from that record; each set...Result call answers the account
 * info as it stands after the call.
 */
public class TVBoxBMCService extends Service {
    private static final String TAG = "TVBoxBMCService";

    private final JsonObject mAccount = new JsonObject();
    private int mKeepAlives = 0;
    private int mBmcUpgrades = 0;
    private String mSystemUpgrade = null;

    private synchronized String accountInfo() {
        mAccount.addProperty("keepAlive", mKeepAlives);
        return mAccount.toString();
    }

    private synchronized String record(String key, String value) {
        Log.i(TAG, key + " <- " + value);
        mAccount.addProperty(key, value);
        return accountInfo();
    }

    private synchronized String versionInfo() {
        JsonObject version = new JsonObject();
        String bmc = null;
        try {
            bmc = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
        }
        version.addProperty("bmc", bmc);
        version.addProperty("bmcUpgrades", mBmcUpgrades);
        version.addProperty("system", Build.DISPLAY);
        version.addProperty("systemUpgrade", mSystemUpgrade);
        return version.toString();
    }

    private final ITVBoxBMCService.Stub mBinder = new ITVBoxBMCService.Stub() {
        @Override
        public String getAccountInfo() {
            return accountInfo();
        }

        @Override
        public String setAuthenticationResult(String resultInfo) {
            return record("authentication", resultInfo);
        }

        @Override
        public String setTMCAuthenticationResult(String resultInfo) {
            return record("tmcAuthentication", resultInfo);
        }

        @Override
        public String getVersionInfo() {
            return versionInfo();
        }

        @Override
        public String setBindResult(String resultInfo) {
            return record("account", resultInfo);
        }

        @Override
        public String setUnBindResult(String resultInfo) {
            synchronized (TVBoxBMCService.this) {
                mAccount.remove("account");
                return record("unbind", resultInfo);
            }
        }

        @Override
        public void setNewPasswordCheckResult(String resultInfo) {
            record("passwordCheck", resultInfo);
        }

        @Override
        public void TMCKeepAlive() {
            synchronized (TVBoxBMCService.this) {
                mKeepAlives++;
            }
        }

        @Override
        public void BMCUpgrader() {
            synchronized (TVBoxBMCService.this) {
                mBmcUpgrades++;
            }
        }

        @Override
        public void setSystemUpgrader(String resultInfo) {
            synchronized (TVBoxBMCService.this) {
                mSystemUpgrade = resultInfo;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
