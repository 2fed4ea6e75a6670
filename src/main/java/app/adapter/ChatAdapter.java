/*
 * Shows chat messages in a RecyclerView using two row layouts: one for messages whose sender id
 * equals the signed-in Firebase user's email, and one for all other messages. getItemViewType and
 * onBindViewHolder both run that email comparison, so the holder cast in binding matches the
 * layout chosen in onCreateViewHolder. onCreateViewHolder also loads the rainbow colour array that
 * binding uses for received sender names. Tapping a row's image opens ImageActivity with the
 * message URL and with the employee name and phone read from ChatActivity's static fields.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.activities.ChatActivity;
import com.solteto.meoraemp.activities.ImageActivity;
import com.solteto.meoraemp.beans.ChatMessage;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so getItemCount and every bind read its current contents.
     */
    ArrayList<ChatMessage> messages;
    Context context;
    /**
     * Read once in the constructor, which calls getCurrentUser() directly, so the adapter must be
     * built while a user is signed in.
     */
    final String senderEmail;

    /**
     * Filled in onCreateViewHolder. Binding always follows holder creation, so the array is loaded
     * before it is read.
     */
    int[] colors;



    /**
     * The sender email is fixed here, so a later change of signed-in user does not change how rows
     * are split.
     */
    public ChatAdapter(ArrayList<ChatMessage> messages, Context context) {
        this.senderEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * Returns 0 for the user's own messages and 1 for others, which are the two values
     * onCreateViewHolder branches on.
     */
    @Override
    public int getItemViewType(int position) {
        //checking this is for sender or receiver based on sender email match
        if (messages.get(position).getSenderId().equals(senderEmail)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        //messages sent by the current user are shown without the sender name
        if(messages.get(position).getSenderId().equals(senderEmail)) {
            SentMessageHolder messageHolder= (SentMessageHolder) holder;
            messageHolder.bind(messages.get(position));

            // The listener captures the bound position and looks up the message when clicked. With
            // position 4, a tap sends the URL of messages.get(4).
            messageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,ImageActivity.class);
                    intent.putExtra("url",messages.get(position).getUrl());
                    intent.putExtra("viewable",true);
                    intent.putExtra("name",ChatActivity.employeeName);
                    intent.putExtra("phone",ChatActivity.employeePhone);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

        }
        else {
            ReceivedMessageHolder messageHolder= (ReceivedMessageHolder) holder;
            messageHolder.bind(messages.get(position));

            // The colour index is the position for rows 0 through 5 and 0 for later rows. Position
            // 3 uses colors[3], and position 9 uses colors[0].
            int pos=position;
            if(position<=5)
                pos=position;
            else {
                pos=0;
            }
            messageHolder.name.setTextColor(colors[pos]);


            messageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,ImageActivity.class);
                    intent.putExtra("url",messages.get(position).getUrl());
                    intent.putExtra("viewable",true);
                    intent.putExtra("name",ChatActivity.employeeName);
                    intent.putExtra("phone",ChatActivity.employeePhone);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });


        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // inflating two layouts one for sent message and another for received messages on the basis of viewType 0 for sent one for received

        colors=context.getResources().getIntArray(R.array.rainbow);
        if(viewType == 0) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.message,
                    parent,
                    false);
            return new SentMessageHolder(view);
        } else {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.message1,
                    parent,
                    false);
            return new ReceivedMessageHolder(view);
        }
    }

    /**
     * Row for the user's own messages, holding an optional image, an optional text, and a time.
     */
    class SentMessageHolder extends RecyclerView.ViewHolder {

        LinearLayout messageCard;
        TextView messageText, time;
        ImageView image;

        public SentMessageHolder(@NonNull View itemView) {
            super(itemView);
            messageCard = itemView.findViewById(R.id.messagecard2);
            messageText = itemView.findViewById(R.id.messagetext2);
            time = itemView.findViewById(R.id.time2);
            image = itemView.findViewById(R.id.imageview);
        }

        /**
         * Both views are set to VISIBLE or GONE on every bind, because a recycled holder keeps the
         * visibility left by its previous message.
         */
        void bind(ChatMessage m) {


            // When a URL is present, Picasso loads it into the image, scaled to fill the view and
            // centre-cropped.
            if(m.getUrl()!=null){
                image.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(m.getUrl())
                        .fit()
                        .centerCrop()
                        .into(image);

            }
            else {
                image.setVisibility(View.GONE);
            }


            // Shown again for text, as the row may come from a message that hid it.
            if(m.getText()!=null && !m.getText().isEmpty()){
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(m.getText());

            }
            else {
                messageText.setVisibility(View.GONE);

            }
            time.setText(m.getTime());
        }
    }


    /**
     * Row for other users' messages. It has the same views as the sent row plus a sender name,
     * which onBindViewHolder colours.
     */
    class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        LinearLayout messageCard;
        TextView messageText, time,name;

        ImageView image;

        public ReceivedMessageHolder(@NonNull View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            messageCard = itemView.findViewById(R.id.messagecard1);
            messageText = itemView.findViewById(R.id.messagetext1);
            time = itemView.findViewById(R.id.time1);
            image = itemView.findViewById(R.id.imageview);
        }

        /**
         * Same image and text handling as the sent row. It also writes the sender's display name,
         * which the sent row leaves out.
         */
        void bind(ChatMessage m) {

            if(m.getUrl()!=null){
                image.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(m.getUrl())
                        .fit()
                        .centerCrop()
                        .into(image);

            }
            else {
                image.setVisibility(View.GONE);
            }


            if(m.getText()!=null && !m.getText().isEmpty()){
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(m.getText());

            }
            else {
                messageText.setVisibility(View.GONE);

            }
            name.setText(m.getSender());
            time.setText(m.getTime());
        }


    }


}
