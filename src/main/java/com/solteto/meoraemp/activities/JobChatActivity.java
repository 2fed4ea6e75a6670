/*
 * Shows and sends chat messages for one job, stored in a Firestore collection under that job's
 * document. onCreate needs the jobId and firestoreId extras, builds chatCollectionPath from them
 * and takes the sender's name and phone from AppConstants.currentEmployee or from the employee
 * document. setupViews then binds the list to the messages array and starts listenForMessages,
 * which appends each added document and plays a sound for new messages from others. A sent
 * ChatMessage is written into the same collection and returns through that listener. The listener
 * lives until onDestroy, and the sound player between onResume and onPause.
 */
package com.solteto.meoraemp.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.ChatMessage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.adapter.ChatAdapter;
import app.util.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JobChatActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView messagesList;
    LinearLayout sendButton;
    MaterialEditText messageInput;
    FirebaseUser currentUser;
    String empName, empPhone;
    ArrayList<ChatMessage> messages;
    ChatAdapter messageAdapter;
    ChatMessage newMessage;
    MediaPlayer notificationPlayer;
    ListenerRegistration messagesListener;
    TextView welcomeText, nameText;
    String jobId, firestoreId;
    /**
     * Path of the job's chat collection, built as
     * JOBS_COLLECTION/firestoreId/JOB_CHATS_COLLECTION; both the listener and each send use it.
     */
    String chatCollectionPath;
    LinearLayout backButton;
    /**
     * Copied unchanged into the receivers field of each sent message.
     */
    String receiversString;
    /**
     * Stays false until the first non-empty snapshot has been handled, so the initial batch of
     * existing messages plays no sound.
     */
    boolean hasLoadedMessages = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_chat);
        notificationPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sound);
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Opened from a notification, the app may start here before the Dashboard has set the
        // employee; loadEmployeeName then reads it.
        if (AppConstants.currentEmployee != null) {
            empName = AppConstants.currentEmployee.getEmpName();
            empPhone = AppConstants.currentEmployee.getEmpPhone();
        }
        welcomeText = findViewById(R.id.anonimityTxt);
        nameText = findViewById(R.id.name);
        jobId = getIntent().getStringExtra("jobId");
        receiversString = getIntent().getStringExtra("receiversString");
        firestoreId = getIntent().getStringExtra("firestoreId");

        // Without both ids there is no collection to read, so the screen closes before any view
        // setup or listener starts.
        if (jobId == null || firestoreId == null) {
            Toast.makeText(getApplicationContext(), "Some Error Please Try again later", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        nameText.setText("Job Id : " + jobId);
        chatCollectionPath = AppConstants.JOBS_COLLECTION + "/" + firestoreId + "/" + AppConstants.JOB_CHATS_COLLECTION;
        if (empName == null || empPhone == null) {
            loadEmployeeName();
        } else {
            welcomeText.setText("Welcome " + empName);
            // The welcome uses the full name, but empName keeps only the first word for the sender
            // label: "Jane Doe" shows "Welcome Jane Doe" and is sent as "@Jane".
            if (empName.contains(" ")) {
                empName = empName.substring(0, empName.indexOf(" ")).trim();
            }
        }
        setupViews();
    }

    private void loadEmployeeName() {
        // The employee document is keyed by the signed-in user's email. empName and empPhone are
        // set only when this completes, which is after setupViews has already run.
        FirebaseFirestore.getInstance().collection(AppConstants.EMPLOYEES_COLLECTION).document(FirebaseAuth.getInstance().getCurrentUser().getEmail()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot result = task.getResult();
                    if (result != null && result.exists()) {
                        empName = result.getString("empName");
                        empPhone = result.getString("empPhone");

                        welcomeText.setText("Welcome " + empName);

                        if (empName.contains(" ")) {
                            empName = empName.substring(0, empName.indexOf(" ")).trim();
                        }
                    }
                }
            }
        });
    }

    private void listenForMessages() {
        messagesListener = FirebaseFirestore.getInstance().collection(chatCollectionPath).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                if (snapshot != null && !snapshot.isEmpty()) {
                    // The first snapshot reports every existing document as ADDED, so this one
                    // loop both loads the history and appends new messages. Modified and removed
                    // documents are not reflected in the list.
                    for (DocumentChange dc : snapshot.getDocumentChanges()) {
                        if (dc.getType() == DocumentChange.Type.ADDED) {
                            messages.add(dc.getDocument().toObject(ChatMessage.class));
                        }
                    }
                    // Play a sound only for messages from others after the first load
                    if(hasLoadedMessages && !messages.get(messages.size()-1).getSenderId().equals(currentUser.getEmail())){
                        try {
                            notificationPlayer.start();
                        } catch (Exception e1) {
                            // playback failures are ignored
                        }
                    }else{
                        // The first non-empty snapshot lands here and marks loading as done; later
                        // this branch also runs when the newest message is the user's own, which
                        // changes nothing.
                        hasLoadedMessages = true;
                    }
                }
                // The adapter is refreshed for every event, including empty snapshots, and the
                // scroll then keeps the newest message in view.
                messageAdapter.notifyDataSetChanged();
                try {
                    messagesList.scrollToPosition(messageAdapter.getItemCount() - 1);
                } catch (Exception e1) {
                    // scrolling failures are ignored
                }
            }
        });
    }

    private void setupViews() {
        messagesList = findViewById(R.id.messages);
        sendButton = findViewById(R.id.sendmessage);
        messageInput = findViewById(R.id.message);
        backButton = findViewById(R.id.back);
        sendButton.setOnClickListener(this);
        // The adapter holds this same list, so messages the listener appends appear after
        // notifyDataSetChanged.
        messages = new ArrayList<>();
        messageAdapter = new ChatAdapter(messages, getApplicationContext());
        messagesList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        messagesList.setAdapter(messageAdapter);
        // The listener starts only after the list and the adapter exist, because its callback
        // appends to one and refreshes the other.
        listenForMessages();
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            // Any non-empty text is sent, including text made only of spaces.
            if (messageInput.getText().toString().length() > 0) {
                newMessage = new ChatMessage();
                // The id is made before the write and also used as the document id, so the message
                // object and its document share it.
                newMessage.setId(AppConstants.newChatMessageId(currentUser.getEmail(), chatCollectionPath));
                // The sender label joins phone and short name, e.g. "+91 <phone>  @Jane", with two
                // spaces before the @.
                newMessage.setSender("+91 " + empPhone + "  @" + empName);
                newMessage.setSenderId(currentUser.getEmail());
                newMessage.setText(messageInput.getText().toString());
                // Only hours and minutes are stored, so the time carries no date.
                newMessage.setTime(new SimpleDateFormat("HH:mm").format(new Date()));
                newMessage.setReceivers(receiversString);
                newMessage.setJobId(jobId);
                // The input is cleared before the write finishes. A failed write shows its error and
                // puts the text back.
                final String text = newMessage.getText();
                messageInput.setText(null);
                // set on a chosen document id creates or overwrites that document; the snapshot
                // listener then receives it as ADDED and shows it.
                FirebaseFirestore.getInstance().collection(chatCollectionPath).document(newMessage.getId()).set(newMessage).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Sent", Toast.LENGTH_LONG).show();
                        } else {
                            messageInput.setText(text);
                            Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "Please Enter Message", Toast.LENGTH_LONG).show();
            }
        } else if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the registration stops snapshot callbacks once the views are gone; it is still
        // null when onCreate returned early.
        if (messagesListener != null) {
            messagesListener.remove();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, start() on the null player is caught in the listener, so no sound plays in
        // the background. The player is released here and made again at resume.
        if (notificationPlayer != null)
            notificationPlayer.release();
        notificationPlayer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the player released in onPause; on the first resume onCreate has already made
        // one, so this creates a player only after a pause.
        if (notificationPlayer == null)
            notificationPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sound);
    }
}
