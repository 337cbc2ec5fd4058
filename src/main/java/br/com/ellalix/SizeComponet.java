package br.com.ellalix;

import com.vaadin.server.Sizeable;

public class SizeComponet {
	
	private float size;
	private Sizeable.Unit unit;

	public SizeComponet() {
		super();
	}

	public SizeComponet(float size, Sizeable.Unit unit) {
		super();
		this.size = size;
		this.unit = unit;
	}

	/**
	 * @return the size
	 */
	public float getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(float size) {
		this.size = size;
	}

	/**
	 * @return the unit
	 */
	public Sizeable.Unit getUnit() {
		return unit;
	}

	/**
	 * @param unit
	 *            the unit to set
	 */
	public void setUnit(Sizeable.Unit unit) {
		this.unit = unit;
	}

}
