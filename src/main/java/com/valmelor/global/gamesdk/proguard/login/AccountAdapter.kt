/*
 * Backs a ListView with a fixed list of saved accounts, one row per entry showing its username.
 * Rows are reused: a holder kept in each row's tag holds the text view, so a recycled row skips
 * the lookup.
 */
package com.valmelor.global.gamesdk.proguard.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.proguard.account.AccountEntry

class AccountAdapter(private val accounts: List<AccountEntry>) : BaseAdapter() {
    override fun getItem(position: Int): AccountEntry {
        return accounts[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return accounts.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_account, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        val item = getItem(position)
        viewHolder.textView.text = item.username

        return view
    }

    private class ViewHolder(view: View) {
        /**
         * The cast requires the root of item_account to be a TextView; any other root throws
         * ClassCastException when a row is first created.
         */
        val textView: TextView = view as TextView
    }
}
