/*
 * A response envelope whose data is a Rule, which holds the title and the text of the mission
 * rules.
 */
package com.elnenex.sandbox.business.mission.bean.response;

import com.elnenex.sandbox.business.model.WrapperResponseModel;
import com.google.gson.annotations.SerializedName;

public class MissionRuleResponse extends WrapperResponseModel<MissionRuleResponse.Rule> {
    public static class Rule {
        @SerializedName("title")
        public String title;
        @SerializedName("rule")
        public String rule;
    }
}
