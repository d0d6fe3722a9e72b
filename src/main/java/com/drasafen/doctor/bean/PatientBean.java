/*
 * Plain mutable record: a group name and id plus pt-prefixed fields, all Strings except the int
 * ptStatus, each read and written through its own getter and setter with no checks or conversion.
 * Nothing is set at construction, so every String reads as null and ptStatus as 0 until its setter
 * runs. Implementing Serializable lets an instance go through Java serialization, since all its
 * fields are Strings or an int.
 */
package com.drasafen.doctor.bean;

import java.io.Serializable;

public class PatientBean implements Serializable{
	private String groupName;
	private String groupId;
	private String ptId;
	/**
	 * Age is kept as text, so whatever format a caller sets comes back unchanged.
	 */
	private String ptAge;
	private String ptIdNo;
	private String ptImAccount;
	private String ptName;
	private String ptPhone;
	private String ptSex;
	/**
	 * Reads as 0 when never set, the same as an explicit 0.
	 */
	private int ptStatus;
	
	public String getGroupName() {
		return groupName;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getPtId() {
		return ptId;
	}
	public String getPtAge() {
		return ptAge;
	}
	public String getPtIdNo() {
		return ptIdNo;
	}
	public String getPtImAccount() {
		return ptImAccount;
	}
	public String getPtName() {
		return ptName;
	}
	public String getPtPhone() {
		return ptPhone;
	}
	public String getPtSex() {
		return ptSex;
	}
	public int getPtStatus() {
		return ptStatus;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setPtId(String ptId) {
		this.ptId = ptId;
	}
	public void setPtAge(String ptAge) {
		this.ptAge = ptAge;
	}
	public void setPtIdNo(String ptIdNo) {
		this.ptIdNo = ptIdNo;
	}
	public void setPtImAccount(String ptImAccount) {
		this.ptImAccount = ptImAccount;
	}
	public void setPtName(String ptName) {
		this.ptName = ptName;
	}
	public void setPtPhone(String ptPhone) {
		this.ptPhone = ptPhone;
	}
	public void setPtSex(String ptSex) {
		this.ptSex = ptSex;
	}
	public void setPtStatus(int ptStatus) {
		this.ptStatus = ptStatus;
	}

}
