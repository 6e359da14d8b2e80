package cyrevel;

import java.util.Comparator;

public class StringComparator implements Comparator<String> {
	/**
	 * Compares dotted strings such as IP addresses section by section. "-"
	 * sorts before everything else. Numeric sections are compared as numbers,
	 * other sections as text.
	 */
	@Override
	public int compare(String o1, String o2) {
		int result = 0;

		if (!o1.equals(o2))
			if ("-".equals(o1))
				result = -1;
			else if ("-".equals(o2))
				result = 1;
			else {
				// IP's do not follow alphabetical ordering

				String[] octects1 = o1.split("\\.");
				String[] octects2 = o2.split("\\.");

				// Compare section by section, the first difference decides
				int comp = 0;
				int octects = Math.min(octects1.length, octects2.length);
				for (int octect = 0; octect < octects; ++octect) {
					comp = compareOctect(octects1[octect], octects2[octect]);

					if (comp != 0) {
						result = comp;
						break;
					}
				}
				// Equal sections: extra sections or leading zeros still tell them apart
				if (result == 0)
					result = o1.compareTo(o2);
			}

		return result;
	}

	/**
	 * Compares two sections returned by split, numerically if both are
	 * numbers, as text otherwise.
	 * 
	 * @param octect1
	 *            First octect "chunk" to compare
	 * @param octect2
	 *            Second octect "chunk" to compare
	 * 
	 * @return 0, negative, or positive if the octects are the same, if the
	 *         first octect comes before the second, and if the second octect
	 *         comes before the first, respectively
	 */
	private int compareOctect(String octect1, String octect2) {
		int result = 0;

		if (!octect1.equals(octect2)) {
			// parseInt, compare outcome
			try {
				int octect1_int = Integer.parseInt(octect1);
				int octect2_int = Integer.parseInt(octect2);
				result = Integer.compare(octect1_int, octect2_int);

			} catch (NumberFormatException nfe) {
				// At least one octect is not an int
				result = octect1.compareTo(octect2);
			}
		}

		return result;
	}
}
