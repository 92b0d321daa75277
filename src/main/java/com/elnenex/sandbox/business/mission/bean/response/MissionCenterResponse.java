/*
 * The response envelope whose data field is the MissionCenter that the mission screen shows.
 */
package com.elnenex.sandbox.business.mission.bean.response;

import com.elnenex.sandbox.business.mission.bean.MissionCenter;
import com.elnenex.sandbox.business.model.WrapperResponseModel;

public class MissionCenterResponse extends WrapperResponseModel<MissionCenter> {
}
