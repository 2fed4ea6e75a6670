/*
 * The company-wide chat screen. onCreate works out who is chatting, from the extras, the shared
 * session, or an async read of the employee document. It then attaches a snapshot listener that
 * appends each new message to the list shared with ChatAdapter. sendMessage writes one text
 * message straight to the chats collection, and the listener then shows it like any other. Picking
 * an image hands off to ImageActivity, and onDestroy removes the listener.
 */
package com.solteto.meoraemp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

/**
 * The general chat of all employees, the twin of JobChatActivity on AppConstants.CHATS. Text is
 * sent from here; a picked image goes to ImageActivity, which uploads and sends it.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tells the image picker's result apart in onActivityResult.
     */
    static final int PICK_IMAGE_REQUEST = 1;

    /**
     * The signed-in employee's full name and phone, also read by ChatAdapter.
     */
    public static String employeeName, employeePhone;

    RecyclerView messagesList;
    LinearLayout sendButton, backButton;
    ImageView attachButton;
    MaterialEditText messageInput;
    TextView welcomeText;
    FirebaseUser currentUser;
    /**
     * Owned by this activity and shared with ChatAdapter; it is only appended to, never cleared or
     * reordered.
     */
    ArrayList<ChatMessage> messages;
    ChatAdapter messageAdapter;
    /**
     * Kept so onDestroy can detach the listener; otherwise callbacks would keep arriving after the
     * screen is gone.
     */
    ListenerRegistration messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        welcomeText = findViewById(R.id.anonimityTxt);
        messagesList = findViewById(R.id.messages);
        sendButton = findViewById(R.id.sendmessage);
        backButton = findViewById(R.id.back);
        attachButton = findViewById(R.id.attach);
        messageInput = findViewById(R.id.message);

        // From a notification there are no extras: the employee then comes from the Dashboard's
        // session, or from the employee document.
        if (getIntent().getStringExtra("empName") != null) {
            employeeName = getIntent().getStringExtra("empName");
            employeePhone = getIntent().getStringExtra("phone");
        } else if (AppConstants.currentEmployee != null) {
            employeeName = AppConstants.currentEmployee.getEmpName();
            employeePhone = AppConstants.currentEmployee.getEmpPhone();
        } else {
            // Async: until it returns, employeeName may be null. The welcome text is set again
            // when the read finishes, and attaching is refused while the name is missing.
            loadEmployee();
        }
        welcomeText.setText("Welcome " + employeeName);

        messages = new ArrayList<>();
        messageAdapter = new ChatAdapter(messages, getApplicationContext());
        messagesList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        messagesList.setAdapter(messageAdapter);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        listenForMessages();
    }

    private void loadEmployee() {
        // Employee documents are keyed by the signed-in user's email.
        FirebaseFirestore.getInstance().collection(AppConstants.EMPLOYEES_COLLECTION).document(currentUser.getEmail()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // If the document is missing or the read fails, the name stays unset and
                        // the attach button keeps refusing.
                        if (task.isSuccessful() && task.getResult() != null && task.getResult().exists()) {
                            employeeName = task.getResult().getString("empName");
                            employeePhone = task.getResult().getString("empPhone");
                            welcomeText.setText("Welcome " + employeeName);
                        }
                    }
                });
    }

    /**
     * Message ids start with the time they were sent, so the id order is the order of the chat.
     */
    private void listenForMessages() {
        // The first event reports every existing message as ADDED, and later events report only
        // the changes, so one loop both fills and extends the list.
        messagesListener = FirebaseFirestore.getInstance().collection(AppConstants.CHATS).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                // On a listener error, the list is left untouched, with no refresh or scroll.
                if (e != null) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                if (snapshot != null) {
                    for (DocumentChange dc : snapshot.getDocumentChanges()) {
                        // Modified and removed messages are ignored, so edits or deletions
                        // elsewhere don't show until the screen is reopened.
                        if (dc.getType() == DocumentChange.Type.ADDED) {
                            messages.add(dc.getDocument().toObject(ChatMessage.class));
                        }
                    }
                }
                // The whole list is refreshed, then it scrolls to the last item so the newest
                // message is in view.
                messageAdapter.notifyDataSetChanged();
                if (messageAdapter.getItemCount() > 0) {
                    messagesList.scrollToPosition(messageAdapter.getItemCount() - 1);
                }
            }
        });
    }

    private void sendMessage() {
        // Only an empty field is refused; whitespace passes because the text is not trimmed.
        if (messageInput.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "Please Enter Message", Toast.LENGTH_LONG).show();
            return;
        }
        String firstName = employeeName;
        // Only the first word of the name is kept, for example "First Last" becomes "First". A
        // one-word or null name is used as it is.
        if (firstName != null && firstName.contains(" ")) {
            firstName = firstName.substring(0, firstName.indexOf(" ")).trim();
        }
        ChatMessage message = new ChatMessage();
        message.setId(AppConstants.newChatMessageId(currentUser.getEmail(), AppConstants.CHATS));
        // For phone 9876543210 this gives "+91 9876543210  @First", with two spaces before the @.
        message.setSender("+91 " + employeePhone + "  @" + firstName);
        message.setSenderId(currentUser.getEmail());
        message.setText(messageInput.getText().toString());
        // Only the hour and minute are stored, with no date; ordering comes from the message id
        // instead.
        message.setTime(new SimpleDateFormat("HH:mm").format(new Date()));
        // A failed write shows its error and puts the text back.
        final String text = message.getText();
        // The field is cleared at once, before the write completes, so the listener may show the
        // message while the toast is still pending.
        messageInput.setText(null);
        FirebaseFirestore.getInstance().collection(AppConstants.CHATS).document(message.getId()).set(message)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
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
    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            sendMessage();
        } else if (view == attachButton) {
            // ImageActivity receives the name as an extra, so the picker opens only once the name
            // is known.
            if (employeeName == null) {
                Toast.makeText(getApplicationContext(), "Kindly wait till your Name is Loaded", Toast.LENGTH_LONG).show();
                return;
            }
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST);
        } else if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImageActivity shows the picked image with a caption field, uploads it and sends it.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(getApplicationContext(), ImageActivity.class)
                    .putExtra("url", data.getData().toString())
                    .putExtra("name", employeeName)
                    .putExtra("phone", employeePhone)
                    .putExtra("viewable", false));
        }
    }

    @Override
    protected void onDestroy() {
        // Null if onCreate never reached listenForMessages.
        if (messagesListener != null) {
            messagesListener.remove();
        }
        super.onDestroy();
    }
}
