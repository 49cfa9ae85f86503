/*
 * Wraps a map coordinate together with an optional ActivityEntity and DreamShowEntity so one point
 * can be handed to cluster code as a ClusterItem; the getters never return null for the two
 * records, building a placeholder instead.
 */
package com.pelvenor.app.entity;

import com.amap.api.maps2d.model.LatLng;
import com.pelvenor.app.widget.cluster.ClusterItem;

public class ActivityCluster implements ClusterItem {
	private LatLng latlng;
	private ActivityEntity ae;
	private DreamShowEntity de;
	
	public ActivityCluster(LatLng latlng, ActivityEntity ae,
			DreamShowEntity de) {
		super();
		this.latlng = latlng;
		this.ae = ae;
		this.de = de;
	}
	/* (non-Javadoc)
	 * @see com.pelvenor.app.widget.cluster.ClusterItem#getPosition()
	 */
	@Override
	public LatLng getPosition() {
		return latlng;
	}
	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
	}
	/* (non-Javadoc)
	 * @see com.pelvenor.app.widget.cluster.ClusterItem#getAe()
	 */
	@Override
	public ActivityEntity getAe() {
		// A missing activity yields a new entity with redpacket -2 on every call, so edits to it
		// are not kept here.
		if(ae == null){
			ActivityEntity entity = new ActivityEntity();
			entity.setRedpacket(-2);
			return entity;
		}
		return ae;
	}
	public void setAe(ActivityEntity ae) {
		this.ae = ae;
	}
	/* (non-Javadoc)
	 * @see com.pelvenor.app.widget.cluster.ClusterItem#getDe()
	 */
	@Override
	public DreamShowEntity getDe() {
		if(de == null){
			DreamShowEntity entity = new DreamShowEntity();
			entity.setStatus(-2);
			return entity;
		}
		return de;
	}
	public void setDe(DreamShowEntity de) {
		this.de = de;
	}
	
}
