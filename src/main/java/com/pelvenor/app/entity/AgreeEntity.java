/*
 * Identifies a like by its source id and source type, with value equality.
 */
package com.pelvenor.app.entity;

/**
 * <p>Description:</p>
 * <p>赞对象类</p>
 */
public class AgreeEntity {

	private int fromid;
	private String fromidtype="";
	
	public AgreeEntity() {
		super();
	}
	public AgreeEntity(int fromid, String fromidtype) {
		super();
		this.fromid = fromid;
		this.fromidtype = fromidtype;
	}
	public int getFromid() {
		return fromid;
	}
	public void setFromid(int fromid) {
		this.fromid = fromid;
	}
	public String getFromidtype() {
		return fromidtype;
	}
	public void setFromidtype(String fromidtype) {
		this.fromidtype = fromidtype;
	}
	
	@Override
	public boolean equals(Object o) {
		// A matching id and equal type text give true; otherwise Object identity decides, so a
		// distinct instance with other values is unequal.
		if(o==null || !(o instanceof AgreeEntity))
			return false;
		AgreeEntity ae = (AgreeEntity) o;
		if(ae.getFromid() == this.fromid
				&& ae.getFromidtype().equals(this.fromidtype))
		      return true; 
			return super.equals(o);
	}
	@Override
	public int hashCode() { 
		// Equal entities share id and type text, so their hashes match; for example id 3 adds 87
		// to the type string's hash.
		return fromidtype.hashCode() + fromid * 29;
	}
}
