/*
 * Turns an HTML string into a styled, clickable CharSequence. Without clickMap, each parsed <a>
 * link's URLSpan is replaced by a ClickableSpan drawn with color and isUnderLine. That span
 * reports tag "a", the link text and the href to callback. With clickMap, a custom Html.TagHandler
 * makes each tag named in the map clickable with the mapped URL and reports that tag name. The
 * default callback opens the URL in a viewing activity.
 */
package com.android.common.ext

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Browser
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import app.span.ClickableUrlSpan
import org.xml.sax.XMLReader

fun String.clickable(@SuppressLint("InlinedApi") flags:Int = 0,color:Int = 0xFF2196F3.toInt(),
                     isUnderLine:Boolean = false, clickMap:MutableMap<String,String>? = null,
                     callback: (context: Context,clickTag:String,text:String,url:String)-> Unit = { context: Context, _:String, _:String, url: String ->
                         val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                         intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                         try {
                             // Starting can fail when no installed app handles the URI; the
                             // failure is only logged. NEW_TASK lets this start from a
                             // non-Activity context.
                             context.startActivity(intent)
                         } catch (e: Exception) {
                             Log.w("clickable", "Activity was not found for intent, $intent")
                         }
                     }
):CharSequence{
    val spanned: Spanned = if(clickMap == null){
        // The flags overload of fromHtml exists only from API 24; older devices use the
        // single-argument form and ignore flags.
        val fromHtml = if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Html.fromHtml(this, flags)
        }else{
            Html.fromHtml(this)
        }
        val ssb = SpannableStringBuilder(fromHtml)

            val spans = ssb.getSpans(0,ssb.length,URLSpan::class.java)
            for (span in spans){
                val start = ssb.getSpanStart(span)
                val end = ssb.getSpanEnd(span)
                val flag = ssb.getSpanFlags(span)
                // Removing the URLSpan keeps its own click behavior from firing alongside the
                // replacement span, which reuses the same range and flags.
                ssb.removeSpan(span)
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        callback.invoke(widget.context,"a",ssb.substring(start, end),span.url)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = color
                        ds.isUnderlineText = isUnderLine
                    }
                }
                ssb.setSpan(clickableSpan,start,end,flag)
            }
        ssb
    }else{
        val tagHandler = object : Html.TagHandler{
            private var span:ClickableUrlSpan? = null
            private val openSpans = ArrayList<ClickableUrlSpan>()
            override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {
                if(tag == null) return

                if(output == null) return

                //no url mapped for this tag,return
                val url = clickMap[tag] ?: return

                val len = output.length

                if(opening){
                    span = ClickableUrlSpan(url,color,isUnderLine,len,{context, s, e, u ->
                        val text = output.substring(s,e)
                        callback.invoke(context,tag, text, u)

                    })
                    // A zero-length mark span records where the tag opened and stays at that
                    // offset as parsed text is appended. For example, "Read <tos>terms</tos>"
                    // opens at 5 and closes at 10, giving a span over 5..10.
                    output.setSpan(span,len,len,Spannable.SPAN_MARK_MARK)
                    span?.let { openSpans.add(it) }

                }else{
                    // Open spans form a stack, so nested mapped tags close in reverse order. With
                    // an empty stack, the last created span is reused.
                    if (openSpans.isNotEmpty()) span = openSpans.removeAt(openSpans.size - 1)
                    val s = output.getSpanStart(span)
                    span?.setCurrentValue(len)
                    output.setSpan(span,s,len,Spannable.SPAN_POINT_MARK)

                }
            }

        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Html.fromHtml(this,flags,null,tagHandler)
        }else{
            Html.fromHtml(this,null,tagHandler)
        }

    }
    return spanned
}
