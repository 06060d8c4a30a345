// Stand-in for the aduu ad-exchange SDK (not served by any registry): the list of ads handed to
// AdListener.onReceiveSuccess.
package cn.aduu.exchange;

import java.util.ArrayList;

public class AdList extends ArrayList<Ad> {

	private static final long serialVersionUID = 1L;
}
