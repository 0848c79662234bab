/*
 * Reads the judgeTiming reply into the played duration, the trace id and the instruction list.
 * parseBaseJson sets ret first. A non-zero ret logs the whole JSON and keeps the defaults:
 * duration 0, traceId "" and a null list.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.response;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.LoginJudgeModel;

import java.util.List;

/**
 * judgeTiming reply: {"ret":0,"duration":<played seconds>,"traceId":"..","instructions":[{..}]}.
 */
public class JudgeTimingResponse extends HttpResponse {
    private int mDuration;
    private String mTraceId = "";
    private List<SingleInstructionModel> mInstructionList;

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        if (ret != 0) {
            Logger.w("YSDK_AntiAddiction", json.toString());
            return;
        }
        try {
            mDuration = json.optInt("duration", 0);
            mTraceId = json.optString("traceId", "");
            // This can throw on an instruction entry that is not an object. duration and traceId
            // are already set by then, but the list stays null.
            mInstructionList = LoginJudgeModel.parseInstructions(json.optJSONArray("instructions"));
        } catch (Exception e) {
            Logger.e("YSDK_AntiAddiction", "parse judgeTiming error: " + e.getMessage());
        }
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * null when instructions is missing, when ret was non-zero or when parsing failed, so callers
     * must check before iterating.
     */
    public List<SingleInstructionModel> getInstructionList() {
        return mInstructionList;
    }

    public String getTraceId() {
        return mTraceId;
    }
}
