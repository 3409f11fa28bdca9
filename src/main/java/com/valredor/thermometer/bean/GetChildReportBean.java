package com.valredor.thermometer.bean;

/**
 * Response envelope that adds only an integer Status to BaseBean's fields.
 */
public class GetChildReportBean extends BaseBean {
	private int Status;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		this.Status = status;
	}

	

}
