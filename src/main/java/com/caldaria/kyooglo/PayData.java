/*
 * Parses a purchase description in JSON into one PayData object that every call reuses. Resolve
 * copies only the keys present, each read as a string, so an absent key keeps the value from an
 * earlier call. Input that is not valid JSON makes it return null.
 */
package com.caldaria.kyooglo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayData {
    private static PayData data = null;
    public String ProductId;
    public String OrderId;
    public String ProductName;
    public String ServerName;
    public String RoleId;
    public String ServerId;
    private static PayData Init()
    {
        // Created lazily on the first Resolve and kept for all later calls.
        if(data == null)
        {
            data = new PayData();
        }
        return data;
    }
    public static PayData Resolve(String json)
    {
        PayData pay = Init();

        try {
            JSONObject jsonData = new JSONObject(json);

            if (jsonData.has("ProductId"))
                pay.ProductId = jsonData.getString("ProductId");

            if (jsonData.has("OrderId"))
                pay.OrderId = jsonData.getString("OrderId");

            if (jsonData.has("ProductName"))
                pay.ProductName = jsonData.getString("ProductName");

            if (jsonData.has("ServerName"))
                pay.ServerName = jsonData.getString("ServerName");

            if (jsonData.has("RoleId"))
                pay.RoleId = jsonData.getString("RoleId");

            if (jsonData.has("ServerId"))
                pay.ServerId = jsonData.getString("ServerId");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return pay;
    }
}
