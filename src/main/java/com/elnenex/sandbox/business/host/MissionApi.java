package com.elnenex.sandbox.business.host;

import com.elnenex.sandbox.business.mission.bean.response.MissionCenterResponse;
import com.elnenex.sandbox.business.mission.bean.response.MissionEventResponse;
import com.elnenex.sandbox.business.mission.bean.response.MissionRuleResponse;
import com.elnenex.sandbox.business.mission.bean.response.MissionSignInResponse;
import com.elnenex.sandbox.business.mission.event.MissionEventBodyBean;

import io.reactivex.Observable;

import retrofit2.y.a;
import retrofit2.y.f;
import retrofit2.y.o;
import retrofit2.y.t;

/**
 * The uid is a long, so ids beyond the int range pass unchanged.
 */
public interface MissionApi {
    @o("user_event")
    Observable<MissionEventResponse> postUserEvent(@a MissionEventBodyBean bodyBean);

    @f("mission_center/rule")
    Observable<MissionRuleResponse> getMissionRule();

    @f("mission_center")
    Observable<MissionCenterResponse> getMissionCenter();

    @o("sign_in")
    Observable<MissionSignInResponse> signIn(@t("uid") long uid);
}
