package com.pelvenor.app.util;

import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
	/**
	 * 
	 * @description 得到两个字符串之间的字符串
	 * @param 
	 * Spanned texts 原字符串
	 * String begin 起始字符串
	 * String end 结束字符串
	 * */
	public static String getBetweenString(Spanned texts,String begin,String end){
        String text=texts.toString();
		int le=text.length();
		int ll=begin.length();
		System.out.println("begin"+ll);
		int rl=end.length();
		int left=0,right=0;
		// Finds the first begin; if there is none, left stays 0 and the end search starts at the
		// start of the text. For example, "a[bc]d" with "[" and "]" gives left 2, right 4 and the
		// result "bc".
		for(int i=0;i<=le-ll;i++)
		{
			if(text.substring(i,i+ll).equals(begin))
			{
				left=i+ll;
				break;
			}
		}
		// The end is looked for after the begin; without one there, nothing lies between.
		for(int i=left;i<=le-rl;i++)
		{
			if(text.substring(i,i+rl).equals(end))
			{
				right=i;
				break;
			}
		}
		// When end is not found, right stays 0, which is below left whenever a non-empty begin was
		// found, so the method returns "".
		if(right<left) return "";
		String texta=text.substring(left,right);
		return texta;
	}
	public static String getFormedString(Spanned texts,String begin,String end){
		// Searches the Html.toHtml output, so begin and end must match the HTML markup rather than
		// the visible text.
		String text=Html.toHtml(texts);
		int le=text.length();
		int ll=begin.length();
		int rl=end.length();
		int left=0,right=0;
		List<Integer> textarray=new ArrayList<Integer>();
		for(int i=0;i<=le-ll;i++)
		{
			if(text.substring(i,i+ll).equals(begin))
			{
				// Starts one character past the end of begin. The end search below stops right
				// after end, so the slice includes end before Html.fromHtml turns it back into
				// plain text. Both searches start at index 0.
				left=i+ll+1;
				break;
			}
		}
		for(int i=0;i<=le-rl;i++)
		{
			if(text.substring(i,i+rl).equals(end))
			{
				right=i+rl;
				break;
			}
		}
		String texta=text.substring(left,right);
		return Html.fromHtml(texta).toString();
	}

	public static String convert(String utfString){
		StringBuilder sb = new StringBuilder();
		int i = -1;
		int pos = 0;

		while((i=utfString.indexOf("\\u", pos)) != -1){
			sb.append(utfString.substring(pos, i));
			// i + 5 < length means all four hex digits follow the backslash and u.
			if(i+5 < utfString.length()){
				pos = i+6;
				sb.append((char)Integer.parseInt(utfString.substring(i+2, i+6), 16));
			} else {
				// truncated escape at the end: keep it as text and stop scanning
				sb.append(utfString.substring(i));
				pos = utfString.length();
			}
		}
		System.out.println(sb.toString());
		return sb.toString();
	}

}
