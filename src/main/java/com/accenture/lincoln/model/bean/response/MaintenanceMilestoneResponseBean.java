package com.accenture.lincoln.model.bean.response;

import com.accenture.lincoln.model.MaintenanceMilestone;

/**
 * Maintenance milestones of a vehicle. Unlike the other lists, $values is read as an array.
 */
public class MaintenanceMilestoneResponseBean extends BaseResponseBean {

	private MilestoneList maintenanceMilestones;

	public MilestoneList getMaintenanceMilestones() {
		return maintenanceMilestones;
	}

	public static class MilestoneList {
		private MaintenanceMilestone[] $values;

		public MaintenanceMilestone[] get$values() {
			return $values;
		}
	}
}
