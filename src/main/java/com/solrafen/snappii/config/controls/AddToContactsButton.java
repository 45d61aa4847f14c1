/*
 * Button holding the ids of the fields that give a contact's name, address, phone, email, company
 * and home page, together with plain values for some of them.
 */
package com.solrafen.snappii.config.controls;

public class AddToContactsButton extends SnappiiButton {

	/**
	 * Every value starts as an empty string rather than null, so a getter returns "" when nothing
	 * was assigned.
	 */
	private String nameFieldId = "";
	
	private String address = "";
	private String addressFieldId= "";
	
	private String phone = "";
	private String phoneFieldId= "";
	
	private String email = "";
	private String emailFieldId= "";

	private String company = "";
	private String companyFieldId= "";
	
	private String homePage = "";
	private String homePageFieldId= "";
	
	/**
	 * Only the field ids have setters here; the plain address, phone, email and company values
	 * keep their defaults within this class.
	 */
	public AddToContactsButton(SnappiiButton sButton) {
		super(sButton);
	}

	public String getAddress() {
		return address;
	}

	public String getAddressFieldId() {
		return addressFieldId;
	}

	public String getCompany() {
		return company;
	}

	public String getCompanyFieldId() {
		return companyFieldId;
	}
	
	public String getEmail() {
		return email;
	}

	public String getEmailFieldId() {
		return emailFieldId;
	}

	public String getNameFieldId() {
		return nameFieldId;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoneFieldId() {
		return phoneFieldId;
	}

	public void setAddressFieldId(String addressFieldId) {
		this.addressFieldId = addressFieldId;
	}

	public void setCompanyFieldId(String companyFieldId) {
		this.companyFieldId = companyFieldId;
	}

	public void setEmailFieldId(String emailFieldId) {
		this.emailFieldId = emailFieldId;
	}

	public void setHomePageFieldId(String homePageFieldId) {
		this.homePageFieldId = homePageFieldId;
	}

	public void setNameFieldId(String nameFieldId) {
		this.nameFieldId = nameFieldId;
	}

	public void setPhoneFieldId(String phoneFieldId) {
		this.phoneFieldId = phoneFieldId;
	}

}
