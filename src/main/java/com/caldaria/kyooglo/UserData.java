/*
 * Parses role details in JSON into one UserData object shared by all calls. Resolve sets only the
 * fields whose keys appear, so the others keep values from earlier calls or their defaults of null
 * and 0. It returns null when parsing fails.
 */
package com.caldaria.kyooglo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    private static UserData data = null;
    public String roleId;
    public String roleName;
    public int roleLv;
    public int serverId;

    public String serverName;
    public int levelNum;
    public String accountId;
    public int coinNum;
    /**
     * Built on first use; the same object is then returned every time.
     */
    private static UserData Init()
    {
        if(data == null)
        {
            data = new UserData();
        }
        return data;
    }
    public static UserData Resolve(String json)
    {
        UserData userData = Init();

        try {
            JSONObject jsonData = new JSONObject(json);

            if (jsonData.has("roleId"))
                userData.roleId = jsonData.getString("roleId");

            if (jsonData.has("roleName"))
                userData.roleName = jsonData.getString("roleName");

            // getInt fails for a value that is not a number, which makes the whole Resolve return
            // null.
            if (jsonData.has("roleLv"))
                userData.roleLv= jsonData.getInt("roleLv");

            if(jsonData.has("serverId"))
                userData.serverId = jsonData.getInt("serverId");

            if(jsonData.has("serverName"))
                userData.serverName = jsonData.getString("serverName");

            // The JSON key campaignLevel fills levelNum, which EnterInstanceDungeon treats as
            // absent when 0.
            if (jsonData.has("campaignLevel"))
                userData.levelNum = jsonData.getInt("campaignLevel");

            if(jsonData.has("accountId"))
                userData.accountId = jsonData.getString("accountId");

            if(jsonData.has("coinNum"))
                userData.coinNum = jsonData.getInt("coinNum");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return userData;
    }
}
