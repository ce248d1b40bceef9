package com.a.b.c.e.config;

import com.app.core.protocol.api.Message2;
import com.a.b.c.f.list.TypedList;

/**
 * A record of the order channel's frames ("S21" STX code STX label STX (cell STX)* ETX): a code,
 * a label and a list of string cells.
 */
public class RecordBase implements Message2 {
	protected String code;
	protected String label;
	protected TypedList<String> cells = new TypedList<String>();

	public RecordBase() {
		clear();
	}

	/** size empty cells, code "0" and the label as its decimal string. */
	public RecordBase(int size, int label) {
		this.code = "0";
		this.label = String.valueOf(label);
		pad(size);
	}

	/** Copies code, label and cells. */
	public RecordBase(RecordBase record) {
		this.code = record.getCode();
		this.label = record.getLabel();
		for (int i = 0; i < record.getCellCount(); i++)
			cells.add(record.getCells().get(i));
	}

	/** Adds empty cells until there are at least size. */
	public void pad(int size) {
		while (cells.size() < size)
			cells.add("");
	}

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }

	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }

	public void addCell(String cell) { cells.add(cell); }

	public TypedList<String> getCells() { return cells; }

	public int getCellCount() { return cells.size(); }

	/** Empty code and label, no cells. */
	public void clear() {
		code = "";
		label = "";
		cells.clear();
	}
}
