package sts.android.mone.notation;

import java.util.Comparator;

/**
 * One stock of the special-notation list: its code, name and notation letters.
 */
public class Notation {
	public static final Comparator<Notation> COMPARATOR = new Comparator<Notation>() {
		@Override
		public int compare(Notation a, Notation b) {
			return a.code.compareTo(b.code);
		}
	};

	private String name = "", notation = "", code = "";

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNotation() { return notation; }
	public void setNotation(String notation) { this.notation = notation; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
}
