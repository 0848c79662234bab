/*
 * Turns the login judgement JSON into ret, traceId and a list of SingleInstructionModel. Its
 * static parseInstructions is also used by JudgeTimingResponse to read the timing reply's
 * instructions.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.shell.libware.file.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The login judgement (judgeLoginData): {"ret":0,"traceId":"..","instructions":[{..}]}.
 * ret stays -1 when there is no data or it cannot be read.
 */
public class LoginJudgeModel {
    public int ret = -1;
    public List<SingleInstructionModel> instructionList;
    public String traceId = "";

    public LoginJudgeModel(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            traceId = json.optString("traceId", "");
            instructionList = parseInstructions(json.optJSONArray("instructions"));
            // ret is read last. If an instruction entry fails to parse, the exception skips this
            // line, so ret stays -1 even when the JSON says 0, while traceId is already set.
            ret = json.optInt("ret", -1);
        } catch (Exception e) {
            Logger.e("YSDK_AntiAddiction", "parse judgeLoginData error: " + e.getMessage());
        }
    }

    /**
     * 解析指令列表，null 表示没有指令
     */
    public static List<SingleInstructionModel> parseInstructions(JSONArray array) throws Exception {
        if (array == null) {
            return null;
        }
        List<SingleInstructionModel> list = new ArrayList<SingleInstructionModel>();
        // getJSONObject throws on any entry that is not an object, which drops the whole list. An
        // empty array gives an empty list, not null.
        for (int i = 0; i < array.length(); i++) {
            list.add(new SingleInstructionModel(array.getJSONObject(i)));
        }
        return list;
    }
}
