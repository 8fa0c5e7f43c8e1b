package com.obberex.util;

import java.util.Vector;

public class Text {
	
	public static boolean isWhiteSpace(String s){
		for(int a = 0; a<s.length(); a++){
			if(!Character.isWhitespace(s.charAt(a))){
				return false;
			}
		}
		return true;
	}
	
	public static String[] getParagraphs(String s){
		int index = 0;
		Vector<String> paragraphs = new Vector<String>();
		// A trailing break adds no empty paragraph, and "" gives an empty array.
		while(index < s.length()){
			int next10 = s.indexOf('\n', index);
			int next13 = s.indexOf('\r', index);
			int next;
			// Math.min alone would return -1 when only one kind of break is present.
			if(next10 == -1 && next13 != -1) next = next13;
			else if(next10 != -1 && next13 == -1) next = next10;
			else next = Math.min(next10, next13);

			if(next == -1){
				//we've reached the end!!
				paragraphs.add(s.substring(index));
				index = s.length();
			}else{
				// Each character of "\r\n" is its own break, so "a\r\nb" gives "a", "", "b".
				paragraphs.add(s.substring(index,next));
				index = next+1;
			}
		}
		return paragraphs.toArray(new String[paragraphs.size()]);
	}
	
	public static String replace(String s, final String search, final String toReplaceWith){
		if(s==null) throw new NullPointerException();
		if(search==null) throw new NullPointerException();
		if(toReplaceWith==null) throw new NullPointerException();
		// Each search starts after the text put in, so a replacement that holds the search text is
		// not matched again; an empty search text matches nothing.
		if(search.length()>0){
			int from = 0;
			while(true){
				int ix = s.indexOf(search, from);
				if(ix==-1) break;
				s = s.substring(0, ix)+toReplaceWith+s.substring(ix+search.length());
				from = ix+toReplaceWith.length();
			}
		}
		return s;
	}
}
