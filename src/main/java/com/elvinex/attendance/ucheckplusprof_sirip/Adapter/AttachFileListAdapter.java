/*
 * Shows attached files in a RecyclerView, one row per item with its file name, and reports a tap
 * on a row to a registered listener along with the position and the item. Each item's type field
 * picks the row kind. Only ATTACH_FILE_TYPE_LIST_ROW items get the inflated row layout and are
 * bound. Any other type gets an empty placeholder view that binding skips. The adapter reads the
 * list handed to its constructor directly, so the caller changes that list and then notifies the
 * adapter.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_Attachment.AttachFileItem;

import java.util.ArrayList;

// -------------------------------------------------
// 파일 첨부 리스트 어댑터
// -------------------------------------------------

public class AttachFileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    // --------------------------------------------
    // Instance Variable
    // --------------------------------------------

    private ArrayList<AttachFileItem> mItems;
    /**
     * Used only to build the empty placeholder view for item types with no row layout.
     */
    private Context mContext;

    /**
     * Stays null until setOnAttendFileListEventListener is called; until then, row taps do
     * nothing.
     */
    private OnAttachFileListEventListener mListener;




    // --------------------------------------------
    // Constant
    // --------------------------------------------

    public static final int ATTACH_FILE_TYPE_LIST_ROW = 0;




    // --------------------------------------------
    // Contructor
    // --------------------------------------------

    public AttachFileListAdapter( ArrayList<AttachFileItem> items, Context context )
    {
        this.mItems = items;
        this.mContext = context;
    }




    // --------------------------------------------
    // Public Method
    // --------------------------------------------

    public void setOnAttachFileListEventListener( OnAttachFileListEventListener listener )
    {
        this.mListener = listener;
    }


    @Override
    public int getItemCount()
    {
        // Calls size() directly, so the list passed to the constructor must be non-null.
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType )
    {

        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from( parent.getContext() );

        // Needed because the row is inflated with a null parent, which drops the layout's own root
        // params; without them the row would not fill the list's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                ( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );

        switch ( viewType )
        {

            case ATTACH_FILE_TYPE_LIST_ROW:
                View view1 = inflater.inflate( R.layout.attach_file_list_row_cell, null );
                view1.setLayoutParams( params );
                holder = new AttachFileListRowItemViewHolder( view1 );
                break;

            default:
                // Placeholder for unknown types; onBindViewHolder never fills it, so such items
                // take up an empty row.
                View view2 = new View( mContext );
                holder = new ViewHolder( view2 );
                break;

        }

        return holder;

    }


    @Override
    public int getItemViewType( int position )
    {

        if ( mItems != null )
        {
            // The row kind comes straight from the item's type field, which must match a case in
            // onCreateViewHolder.
            return mItems.get( position ).type;
        }
        else
        {
            return super.getItemViewType( position );
        }

    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position )
    {

        // Skips binding for non-row items, which hold the placeholder holder and have no text view
        // to fill.
        if ( mItems == null || mItems.get( position ).type != ATTACH_FILE_TYPE_LIST_ROW )
        {
            return ;
        }

        if ( this.getItemViewType( position ) == ATTACH_FILE_TYPE_LIST_ROW )
        {

            if ( holder instanceof  AttachFileListRowItemViewHolder && mItems.get( position ) instanceof  AttachFileItem )
            {

                AttachFileListRowItemViewHolder viewHolder = (AttachFileListRowItemViewHolder)holder;
                final AttachFileItem attachFileItem = mItems.get( position );

                viewHolder.attachmentFileNameTv.setText( attachFileItem.fileName );

                // The listener is replaced on every bind, so a reused row reports the item and
                // position of its latest bind.
                viewHolder.attachmentListRowLL.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        if ( mListener != null )
                        {
                            mListener.onListItemSelected( position, attachFileItem );
                        }
                    }
                });

            }

        }

    }




    // --------------------------------------------
    // ViewHolder
    // --------------------------------------------

    private class AttachFileListRowItemViewHolder extends ViewHolder
    {

        /**
         * Looked up once per holder so binding avoids repeated findViewById calls.
         */
        public LinearLayout attachmentListRowLL;
        public TextView attachmentFileNameTv;

        public AttachFileListRowItemViewHolder( View v )
        {
            super( v );

            this.attachmentListRowLL = (LinearLayout) v.findViewById( R.id.attachment_list_row_ll );
            this.attachmentFileNameTv = (TextView) v.findViewById( R.id.attachment_list_file_name_tv );

        }

    }




    // --------------------------------------------
    // ViewHolder
    // --------------------------------------------

    private class ViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * Inside this adapter the bare name ViewHolder means this class, which is what the default
         * case of onCreateViewHolder builds.
         */
        public ViewHolder( View v )
        {
            super( v );
        }

    }




    // --------------------------------------------
    // Listener
    // --------------------------------------------

    public interface OnAttachFileListEventListener
    {

        /**
         * Receives the position captured at bind time and the item that was bound there.
         */
        void onListItemSelected( int position , AttachFileItem item );

    }

}
