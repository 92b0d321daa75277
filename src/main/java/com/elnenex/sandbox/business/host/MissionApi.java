/*
 * Retrofit service for the mission feature. Each method maps to an HTTP endpoint path resolved
 * against the client's base URL and returns an RxJava Observable of the parsed response, which
 * performs the request when subscribed.
 */
package com.elnenex.sandbox.business.host;

import com.elnenex.sandbox.business.mission.bean.response.MissionCenterResponse;
import com.elnenex.sandbox.business.mission.bean.response.MissionEventResponse;
import com.elnenex.sandbox.business.mission.bean.response.MissionRuleResponse;
import com.elnenex.sandbox.business.mission.bean.response.MissionSignInResponse;
import com.elnenex.sandbox.business.mission.event.MissionEventBodyBean;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MissionApi {
    @POST("user_event")
    Observable<MissionEventResponse> postUserEvent(@Body MissionEventBodyBean bodyBean);

    @GET("mission_center/rule")
    Observable<MissionRuleResponse> getMissionRule();

    @GET("mission_center")
    Observable<MissionCenterResponse> getMissionCenter();

    /**
     * uid is sent as a query parameter, for example sign_in?uid=42, and this POST carries no body.
     */
    @POST("sign_in")
    Observable<MissionSignInResponse> signIn(@Query("uid") long uid);
}
