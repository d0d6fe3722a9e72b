package com.drasafen.doctor.bean;

import java.io.Serializable;

/**
 * A patient group: its name and server id.
 */
public class GroupInfo implements Serializable {
	private String name;
	private String groupId;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
