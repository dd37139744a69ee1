// Stand-in for the old AdMob SDK's AdRequest (an ad service, not available here): it only keeps
// the keywords that the app sets.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	final Set<String> keywords = new HashSet<String>();

	public AdRequest setKeywords(Set<String> keywords) {
		this.keywords.clear();
		this.keywords.addAll(keywords);
		return this;
	}
}
