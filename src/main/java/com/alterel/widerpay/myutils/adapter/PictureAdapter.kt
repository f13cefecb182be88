/*
 * Holds bitmaps in an in-memory list and shows each one in a RecyclerView row inflated from
 * image_holder_layout. Callers append bitmaps with addBitMap, and each row's delete button removes
 * its own bitmap. Both changes redraw the whole list. The bitmap property exposes the current list
 * with each item mapped through ImageUtils.convertBitmapToByteArray.
 */
package com.alterel.widerpay.myutils.adapter

import android.graphics.Bitmap
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alterel.widerpay.myutils.ImageUtils
import com.alterel.widerpay.myutils.R

class PictureAdapter : RecyclerView.Adapter<PictureAdapter.MyViewHolder>() {
    private val bitmapList : MutableList<Bitmap>? = ArrayList()

    /**
     * This is computed on every access, so it reflects the list at read time and re-converts every
     * bitmap on each read.
     */
    val bitmap get() = bitmapList?.map {
        ImageUtils.convertBitmapToByteArray(it)  }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.image_holder_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.imageView.setImageBitmap(bitmapList?.get(position))
    }

    override fun getItemCount() = bitmapList?.size ?: 0
    /**
     * Null bitmaps are ignored, and the same bitmap can be added more than once.
     */
    fun addBitMap(vbitmap: Bitmap?) {
        if(vbitmap != null) {
            bitmapList!!.add(vbitmap)
            notifyDataSetChanged()
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView

        private val fab: FloatingActionButton = itemView.findViewById(R.id.deleteBtn)
        init {
            imageView = itemView.findViewById(R.id.imageView)
            // Removes the picture shown in this holder
            fab.setOnClickListener {
                // adapterPosition is NO_POSITION when the row's place is not currently known, so
                // such taps are skipped rather than used as an index.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    bitmapList?.removeAt(position)
                    notifyDataSetChanged()
                }
            }
        }

    }
}
