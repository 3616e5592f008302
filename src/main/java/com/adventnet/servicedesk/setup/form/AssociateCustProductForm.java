/*
 * Form bean for one product sale: the product id, the customer id and the comments, all strings
 * that SCPProductUtil.saveCustomerProductDetails converts to numbers.
 */
package com.adventnet.servicedesk.setup.form;

public class AssociateCustProductForm {
	private String comments;
	private String prodId;
	private String custId;

	public String getComments(){
		return comments;
	}

	public void setComments(String comments){
		this.comments = comments;
	}

	public String getProdId(){
		return prodId;
	}

	public void setProdId(String prodId){
		this.prodId = prodId;
	}

	public String getCustId(){
		return custId;
	}

	public void setCustId(String custId){
		this.custId = custId;
	}
}
