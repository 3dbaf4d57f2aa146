package com.velvaza.model.policypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the decrypted requestSession_getManageAccount reply: the policy lists sit under
 * "Data". The same model travels as JSON to AddCountryActivity.
 */
public class ManagePolicyModelMain {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }
}
