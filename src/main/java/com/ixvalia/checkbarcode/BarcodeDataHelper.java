/*
 * Maps a numeric barcode prefix to a pair of country name string id and flag drawable id, and
 * checks the check digit of 8-, 12- and 13-digit codes. The constructor fills an ordered list of
 * inclusive prefix ranges, which findCountryByCode scans one entry at a time. Nothing changes that
 * list after construction, and the instance holds no other state. checkControlSum works only on
 * its string argument and needs no setup.
 */
package com.ixvalia.checkbarcode;

import java.util.ArrayList;

/**
 * Class that helps the app to find the country of a barcode and check its control sum
 */
public class BarcodeDataHelper {
	
	/**
	 * Ordered prefix table. Lookup returns the first entry whose inclusive range contains the
	 * value, so list order decides the result wherever ranges overlap.
	 */
	private ArrayList<CountryCode> countryCodes;

	public BarcodeDataHelper() {
		// The 114 entries added below fit within this initial capacity of 120, so the backing
		// array is not resized during construction.
		countryCodes = new ArrayList<>(120);
		
		// Each entry is (low prefix, high prefix, country name string id, flag drawable id). For
		// example, 0–19 and 30–39 map to the same US pair, while 20–29 has no entry and so yields
		// null.
		countryCodes.add(new CountryCode(0, 19, R.string.us, R.drawable.usa));
		countryCodes.add(new CountryCode(30, 39, R.string.us, R.drawable.usa));
		// Non-country entries such as this one pass 0 as the flag id instead of a drawable
		// resource. The same holds for the entries from 977 to 999 at the end.
		countryCodes.add(new CountryCode(50, 59, R.string.kupon, 0));
		countryCodes.add(new CountryCode(60, 139, R.string.us, R.drawable.usa));
		countryCodes.add(new CountryCode(300, 379, R.string.fr, R.drawable.france));
		countryCodes.add(new CountryCode(380, 380, R.string.bg, R.drawable.bulgaria));
		countryCodes.add(new CountryCode(383, 383, R.string.sl, R.drawable.slovenia));
		countryCodes.add(new CountryCode(385, 385, R.string.hr, R.drawable.croatia));
		countryCodes.add(new CountryCode(387, 387, R.string.ba, R.drawable.bosnia_and_herzegovina));
		countryCodes.add(new CountryCode(400, 440, R.string.de, R.drawable.germany));
		countryCodes.add(new CountryCode(450, 459, R.string.jp, R.drawable.japan));
		// Entries need not be sorted: 490–499 comes before 460–469. This is harmless because
		// lookup tests entries until one matches.
		countryCodes.add(new CountryCode(490, 499, R.string.jp, R.drawable.japan));
		countryCodes.add(new CountryCode(460, 469, R.string.sng, R.drawable.russia));
		countryCodes.add(new CountryCode(470, 470, R.string.kg, R.drawable.kyrgyzstan));
		countryCodes.add(new CountryCode(471, 471, R.string.tw, R.drawable.taiwan));
		countryCodes.add(new CountryCode(474, 474, R.string.ee, R.drawable.estonia));
		countryCodes.add(new CountryCode(475, 475, R.string.lv, R.drawable.latvia));
		countryCodes.add(new CountryCode(476, 476, R.string.az, R.drawable.azerbaijan));
		countryCodes.add(new CountryCode(477, 477, R.string.lt, R.drawable.lithuania));
		countryCodes.add(new CountryCode(478, 478, R.string.uz, R.drawable.uzbekistan));
		countryCodes.add(new CountryCode(479, 479, R.string.lk, R.drawable.sri_lanka));
		countryCodes.add(new CountryCode(480, 480, R.string.ph, R.drawable.philippines));
		countryCodes.add(new CountryCode(481, 481, R.string.by, R.drawable.belarus));
		countryCodes.add(new CountryCode(482, 482, R.string.ua, R.drawable.ukraine));
		countryCodes.add(new CountryCode(484, 484, R.string.md, R.drawable.moldova));
		countryCodes.add(new CountryCode(485, 485, R.string.am, R.drawable.armenia));
		countryCodes.add(new CountryCode(486, 486, R.string.ge, R.drawable.georgia));
		countryCodes.add(new CountryCode(487, 487, R.string.kz, R.drawable.kazakhstan));
		countryCodes.add(new CountryCode(489, 489, R.string.hk, R.drawable.hong_kong));
		countryCodes.add(new CountryCode(500, 509, R.string.gb, R.drawable.great_britain));
		countryCodes.add(new CountryCode(520, 520, R.string.gr, R.drawable.greece));
		countryCodes.add(new CountryCode(528, 528, R.string.lb, R.drawable.lebanon));
		countryCodes.add(new CountryCode(529, 529, R.string.cy, R.drawable.cyprus));
		countryCodes.add(new CountryCode(530, 530, R.string.al, R.drawable.albania));
		countryCodes.add(new CountryCode(531, 531, R.string.mk, R.drawable.macedonia));
		countryCodes.add(new CountryCode(535, 535, R.string.mt, R.drawable.malta));
		countryCodes.add(new CountryCode(539, 539, R.string.ie, R.drawable.ireland));
		countryCodes.add(new CountryCode(540, 549, R.string.be, R.drawable.belgium));
		countryCodes.add(new CountryCode(560, 560, R.string.pt, R.drawable.portugal));
		countryCodes.add(new CountryCode(569, 569, R.string.is, R.drawable.iceland));
		countryCodes.add(new CountryCode(570, 579, R.string.dk, R.drawable.denmark));
		countryCodes.add(new CountryCode(590, 590, R.string.pl, R.drawable.poland));
		countryCodes.add(new CountryCode(594, 594, R.string.ro, R.drawable.romania));
		countryCodes.add(new CountryCode(599, 599, R.string.hu, R.drawable.hungary));
		countryCodes.add(new CountryCode(600, 601, R.string.za, R.drawable.south_africa));
		countryCodes.add(new CountryCode(603, 603, R.string.gh, R.drawable.ghana));
		countryCodes.add(new CountryCode(608, 608, R.string.bh, R.drawable.bahrain));
		countryCodes.add(new CountryCode(609, 609, R.string.mu, R.drawable.mauritius));
		countryCodes.add(new CountryCode(611, 611, R.string.ma, R.drawable.morocco));
		countryCodes.add(new CountryCode(613, 613, R.string.dz, R.drawable.algeria));
		countryCodes.add(new CountryCode(616, 616, R.string.ke, R.drawable.kenya));
		countryCodes.add(new CountryCode(618, 618, R.string.ci, R.drawable.cote_divoire));
		countryCodes.add(new CountryCode(619, 619, R.string.tn, R.drawable.tunisia));
		countryCodes.add(new CountryCode(621, 621, R.string.sy, R.drawable.syria));
		countryCodes.add(new CountryCode(622, 622, R.string.eg, R.drawable.egypt));
		countryCodes.add(new CountryCode(624, 624, R.string.ly, R.drawable.libya));
		countryCodes.add(new CountryCode(625, 625, R.string.jo, R.drawable.jordan));
		countryCodes.add(new CountryCode(626, 626, R.string.ir, R.drawable.iran));
		countryCodes.add(new CountryCode(627, 627, R.string.kw, R.drawable.kuwait));
		countryCodes.add(new CountryCode(628, 628, R.string.sa, R.drawable.saudi_arabia));
		countryCodes.add(new CountryCode(629, 629, R.string.ae, R.drawable.united_arab_emirates));
		countryCodes.add(new CountryCode(640, 649, R.string.fi, R.drawable.finland));
		countryCodes.add(new CountryCode(690, 699, R.string.cn, R.drawable.china));
		countryCodes.add(new CountryCode(700, 709, R.string.no, R.drawable.norway));
		countryCodes.add(new CountryCode(729, 729, R.string.il, R.drawable.israel));
		countryCodes.add(new CountryCode(730, 739, R.string.se, R.drawable.sweden));
		countryCodes.add(new CountryCode(740, 740, R.string.gt, R.drawable.guatemala));
		countryCodes.add(new CountryCode(741, 741, R.string.sv, R.drawable.salvador));
		countryCodes.add(new CountryCode(742, 742, R.string.hn, R.drawable.honduras));
		countryCodes.add(new CountryCode(743, 743, R.string.ni, R.drawable.nicaragua));
		countryCodes.add(new CountryCode(744, 744, R.string.cr, R.drawable.costa_rica));
		countryCodes.add(new CountryCode(745, 745, R.string.pa, R.drawable.panama));
		countryCodes.add(new CountryCode(746, 746, R.string.do_, R.drawable.dominican_republic));
		countryCodes.add(new CountryCode(750, 750, R.string.mx, R.drawable.mexico));
		countryCodes.add(new CountryCode(754, 755, R.string.ca, R.drawable.canada));
		countryCodes.add(new CountryCode(759, 759, R.string.ve, R.drawable.venezuela));
		countryCodes.add(new CountryCode(760, 769, R.string.ch, R.drawable.switzerland));
		countryCodes.add(new CountryCode(770, 770, R.string.co, R.drawable.colombia));
		countryCodes.add(new CountryCode(773, 773, R.string.uy, R.drawable.uruquay));
		countryCodes.add(new CountryCode(775, 775, R.string.pe, R.drawable.peru));
		countryCodes.add(new CountryCode(777, 777, R.string.bo, R.drawable.bolivia));
		countryCodes.add(new CountryCode(779, 779, R.string.ag, R.drawable.argentina));
		countryCodes.add(new CountryCode(780, 780, R.string.cl, R.drawable.chile));
		countryCodes.add(new CountryCode(784, 784, R.string.py, R.drawable.paraquay));
		countryCodes.add(new CountryCode(786, 786, R.string.ec, R.drawable.equador));
		countryCodes.add(new CountryCode(789, 790, R.string.br, R.drawable.brazil));
		countryCodes.add(new CountryCode(793, 799, R.string.ru, R.drawable.russia));
		countryCodes.add(new CountryCode(800, 839, R.string.it, R.drawable.italy));
		countryCodes.add(new CountryCode(840, 849, R.string.es, R.drawable.spain));
		countryCodes.add(new CountryCode(850, 850, R.string.cu, R.drawable.cuba));
		countryCodes.add(new CountryCode(858, 858, R.string.sk, R.drawable.slovakia));
		countryCodes.add(new CountryCode(859, 859, R.string.cz, R.drawable.czech_republic));
		countryCodes.add(new CountryCode(860, 860, R.string.rs, R.drawable.serbia_montenegro));
		countryCodes.add(new CountryCode(865, 865, R.string.mn, R.drawable.mongolia));
		countryCodes.add(new CountryCode(867, 867, R.string.kr, R.drawable.north_korea));
		countryCodes.add(new CountryCode(869, 869, R.string.tr, R.drawable.turkey));
		countryCodes.add(new CountryCode(870, 879, R.string.nl, R.drawable.netherlands));
		countryCodes.add(new CountryCode(880, 880, R.string.kp, R.drawable.south_korea));
		countryCodes.add(new CountryCode(884, 884, R.string.kh, R.drawable.cambodia));
		countryCodes.add(new CountryCode(885, 885, R.string.th, R.drawable.thailand));
		countryCodes.add(new CountryCode(888, 888, R.string.sg, R.drawable.singapore));
		countryCodes.add(new CountryCode(890, 890, R.string.in, R.drawable.india));
		countryCodes.add(new CountryCode(893, 893, R.string.vn, R.drawable.vietnam));
		countryCodes.add(new CountryCode(899, 899, R.string.id, R.drawable.indonesia));
		countryCodes.add(new CountryCode(900, 919, R.string.at, R.drawable.austria));
		countryCodes.add(new CountryCode(930, 939, R.string.au, R.drawable.australia));
		countryCodes.add(new CountryCode(940, 949, R.string.nz, R.drawable.new_zealand));
		countryCodes.add(new CountryCode(955, 955, R.string.my, R.drawable.malaysia));
		countryCodes.add(new CountryCode(958, 958, R.string.mo, R.drawable.macau));
		countryCodes.add(new CountryCode(977, 977, R.string.mgz, 0));
		countryCodes.add(new CountryCode(978, 979, R.string.books, 0));
		countryCodes.add(new CountryCode(980, 980, R.string.vzv_kvit, 0));
		countryCodes.add(new CountryCode(981, 982, R.string.valut_kup, 0));
		countryCodes.add(new CountryCode(990, 999, R.string.kupon, 0));

	}

    /**
     *
     * @param barcode
     * @return the CountryCode whose range contains the code, or null if none
     */
	
	public CountryCode findCountryByCode(int barcode){
		// Stays null unless a range matches. Every bound lies in 0..999, so negative values or
		// values above 999 return null. Example: 471 matches the 471–471 entry, which is returned.
		CountryCode country = null;
		for(CountryCode code : countryCodes){
			if (code.isCodeInRange(barcode)){
				country = code;
				break;
			}
		}
		// Returns the list's own CountryCode object, so every lookup in that range yields the same
		// instance.
		return country;
	}

    /**
     * check EAN-8 or EAN-13 control sums
     * @param barcode
     * @return true if the control sum is ok and false if not
     */
	public boolean checkControlSum(String barcode)
	{	
		// From the left of the array, digits at odd indexes get weight 3 and digits at even
		// indexes get weight 1. The weighted sum of all digits except the last, plus the last
		// digit, must be a multiple of 10.
		int i, j, eSum, neSum;
		char[] digList;
		
		// 8- and 12-digit codes get a leading 0 so the weights line up as for 13 digits. For
		// example, "96385074" becomes 0,9,6,3,8,5,0,7,4, giving 24*3 + 14 = 86, so j = 4, which
		// matches the last digit. Other lengths are used as given. An empty string makes the final
		// digit read throw ArrayIndexOutOfBoundsException.
		if(barcode.length() == 8 || barcode.length() == 12)
			digList = (0 + barcode).toCharArray();
		else
			digList = barcode.toCharArray();
		
		eSum = 0;
		neSum = 0;
		for(i=0; i<digList.length; i++)
		{
			// The last character is the check digit itself and is kept out of both sums.
			if(i == digList.length - 1) break;
			// (i+1)%2 == 0 means i is odd. Character.getNumericValue gives -1 for most non-digit
			// symbols and 10 or more for letters, and these values enter the sums unchanged.
			if((i+1)%2 == 0)
				eSum += Character.getNumericValue(digList[i]);
			else
				neSum += Character.getNumericValue(digList[i]);
		}
		// Example "4006381333931": the odd-index digits 0,6,8,3,3,3 sum to 23, which times 3 gives
		// 69. The even-index digits 4,0,3,1,3,9 give 20.
		eSum = eSum * 3;
		// Continuing the example, 69 + 20 = 89, so j = 10 - 9 = 1, which equals the last digit 1,
		// and the method returns true. When the sum is a multiple of 10, j is 10 and can never
		// equal a single digit.
		j = 10 - ((eSum + neSum)%10);
		if(j != Character.getNumericValue(digList[digList.length - 1]))
		{
			// Handles that j = 10 case: the code still passes when the total ends in 0 and the
			// check digit is 0. Any other mismatch returns false.
			if(((eSum + neSum)%10) != 0 || Character.getNumericValue(digList[digList.length - 1]) != 0)
				return false;
			else
				return true;
		}else
			return true;
	}
}
