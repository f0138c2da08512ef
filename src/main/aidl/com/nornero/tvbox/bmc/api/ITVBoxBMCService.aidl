package com.nornero.tvbox.bmc.api;

interface ITVBoxBMCService {
    String getAccountInfo();
    String setAuthenticationResult(String resultInfo);
    String setTMCAuthenticationResult(String resultInfo);
    String getVersionInfo();
    String setBindResult(String resultInfo);
    String setUnBindResult(String resultInfo);
    void setNewPasswordCheckResult(String resultInfo);
    void TMCKeepAlive();
    void BMCUpgrader();
    void setSystemUpgrader(String resultInfo);
}
