/*
 * Feeds a RecyclerView with ModelNotif entries shown in custom_notif rows and lets the user mark
 * an unchecked message as checked. onBindViewHolder fills each row from the entry at that
 * position, loads the user and category images with Picasso, and shows either relcheck or
 * relcheckd depending on status. Tapping relcheck calls setCheck, which sends the message id
 * through FetchData and reacts only on failure with a toast; the row itself is not updated by this
 * code.
 */
package com.bellelor.sape;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class NotifAdapter extends RecyclerView.Adapter<NotifAdapter.MyViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so changes to it show only after the adapter is
     * notified.
     */
    private List<ModelNotif> notifList;
    Context cnt;

    /**
     * Looks up the row views once per inflated row so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView username,datetime,msg;
        ImageView userimg,catimg;
        RelativeLayout relcheck,relcheckd;
        public MyViewHolder(View view) {
            super(view);
            username = (TextView) view.findViewById(R.id.username);
            userimg = (ImageView) view.findViewById(R.id.userimg);
            msg = (TextView) view.findViewById(R.id.msg);
            catimg = (ImageView) view.findViewById(R.id.imgcat);
            datetime = (TextView) view.findViewById(R.id.datetime);
            relcheck = (RelativeLayout) view.findViewById(R.id.relcheck);
            relcheckd = (RelativeLayout) view.findViewById(R.id.relcheckd);
        }
    }

    public NotifAdapter(List<ModelNotif> notifList, Context cnt) {
        this.notifList = notifList;
        this.cnt = cnt;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_notif, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ModelNotif notif = notifList.get(position);
        // username and msg must be non-null; both are shown in upper case.
        holder.username.setText(notif.username.toUpperCase());
        holder.msg.setText(notif.msg.toUpperCase());
        holder.datetime.setText(notif.datetime);

        Picasso.with(cnt).load(notif.userimg).into(holder.userimg);
        Picasso.with(cnt).load(notif.catimg).into(holder.catimg);
        // "N" shows the tappable unchecked control; any other status shows the checked one.
        if(notif.getStatus().equals("N")){
            holder.relcheck.setVisibility(View.VISIBLE);
            holder.relcheckd.setVisibility(View.GONE);
        }else {
            holder.relcheck.setVisibility(View.GONE);
            holder.relcheckd.setVisibility(View.VISIBLE);
        }

        // Set on every bind, so a recycled row sends the msgid of the entry it now shows, not the
        // previous one.
        holder.relcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheck(notif.msgid);
            }
        });

    }

    @Override
    public int getItemCount() {
        return notifList.size();
    }

    public void setCheck(String id){
        FetchData fd=new FetchData(cnt);
        // The listener is assigned before execute so it is in place when the request completes.
        fd.response = new FetchListener() {
            @Override
            public void fetchFinish(String result) {
                Log.d("output", result);
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    // A status of "S" does nothing; any other status shows the error in English or
                    // in Portuguese when SAPE.lang is "P".
                    if(status.equals("S")) {
                    }else{
                        String errorMessage="Something went wrong";
                        if ( SAPE.lang.matches("P"))
                        {
                            errorMessage="Algo deu errado";
                        }
                        Toast.makeText(cnt,errorMessage,Toast.LENGTH_LONG).show();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        // The id is appended to the query without URL encoding.
        fd.execute(SAPE.api+"send_reciveMessage.php?msgId="+id);
    }
}
