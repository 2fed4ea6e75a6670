/*
 * Shows one image from the "url" extra and, depending on the "viewable" extra, either lets the
 * user save it to the device or sends it as a chat message. In viewable mode the send bar and
 * toolbar are hidden, the image fills the screen, and the download button runs ImageDownloadTask.
 * That task fetches the URL on a background thread and saves a JPEG on the main thread. In send
 * mode a tap on the send bar uploads the same "url" as a local file to Firebase Storage, writes a
 * ChatMessage holding its download URL to the chats collection, and closes the screen.
 */
package com.solteto.meoraemp.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.ChatMessage;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.AppConstants;
import app.util.ProgressHelper;

public class ImageActivity extends AppCompatActivity implements View.OnClickListener {
TextView welcomeText;
MaterialEditText messageField;
/**
 * After onCreate runs, senderName holds only the first word of the intent's name; imageUrl is set
 * from the upload's download URL.
 */
String senderName, senderPhone,imageUrl;
LinearLayout sendMessageLayout,downloadLayout, sendLayout;
ImageView backButton, imageView;
/**
 * Read from the intent: true means view-and-save mode, false means send mode.
 */
boolean viewable=false;
/**
 * Filled in only after a successful upload, then stored as one Firestore document.
 */
ChatMessage chatMessage=new ChatMessage();
FirebaseUser currentUser;
/**
 * Created in onPreExecute and dismissed in onPostExecute of each download.
 */
ProgressDialog progressDialog;


    private void loadImage(){
        if(!getIntent().getStringExtra("url").equals(null))
            Picasso.get().load(getIntent().getStringExtra("url")).into(imageView);
    }

    /**
     * Called only in send mode, so the back button and send bar get click handling only then;
     * onCreate must find sendMessageLayout before calling this.
     */
    private void initViews(){
        backButton=findViewById(R.id.back);
        messageField=findViewById(R.id.message);
        sendMessageLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
    private void uploadImage(){
        // The object name is the current time in milliseconds under Images/, so each upload gets
        // its own path.
        final StorageReference imageRef= FirebaseStorage.getInstance().getReference("Images/"+System.currentTimeMillis());
        imageRef.putFile(Uri.parse(getIntent().getStringExtra("url"))).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing the upload's exception fails the chained task, so the listener below
                // handles upload errors and download-URL errors the same way.
                if(task.isSuccessful()){
                return imageRef.getDownloadUrl();
                }
                else throw task.getException();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if(task.isSuccessful()) {
                    imageUrl=task.getResult().toString();
                    chatMessage.setUrl(imageUrl);
                    // The label is "+91 ", then the phone, two spaces, "@" and the first word of
                    // the name.
                    chatMessage.setSender("+91 "+senderPhone+"  @"+senderName);
                    chatMessage.setSenderId(currentUser.getEmail());
                    chatMessage.setText(messageField.getText().toString());

                    // The id is built from the sender's email and the chats collection name, and
                    // is then reused as the Firestore document key.
                    chatMessage.setId(AppConstants.newChatMessageId(currentUser.getEmail(), AppConstants.CHATS));

                    // Only the hour and minute in 24-hour form are kept, not the day.
                    chatMessage.setTime(new SimpleDateFormat("HH:mm").format(new Date()));

                    FirebaseFirestore.getInstance().collection(AppConstants.CHATS).document(chatMessage.getId())
                            .set(chatMessage).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The dialog shown in onClick is closed here and on the upload failure
                            // branch, whichever path ends the attempt.
                            ProgressHelper.dismiss();
                            if(task.isSuccessful()){
                                // Cleared only once the message is stored; a refused one keeps it to send again.
                                messageField.setText(null);
                                Toast.makeText(getApplicationContext(), "Sent", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                else {
                    ProgressHelper.dismiss();
                    Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        senderName=getIntent().getStringExtra("name");
        welcomeText=findViewById(R.id.anonimityTxt);
        welcomeText.setText("Welcome "+senderName);
        // The welcome text already shows the full name; from here on only the part before the
        // first space is kept for the sender label.
        if(senderName.contains(" ")){
            senderName=senderName.substring(0,senderName.indexOf(" ")).trim();
        }


        senderPhone=getIntent().getStringExtra("phone");
        sendMessageLayout=findViewById(R.id.sendmessage);
        sendLayout=findViewById(R.id.sendLayout);

        downloadLayout=findViewById(R.id.download);
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new task, because an AsyncTask instance can run only once.
                new ImageDownloadTask().execute(getIntent().getStringExtra("url"));
            }
        });
        imageView=findViewById(R.id.imageloaded);
        viewable=getIntent().getBooleanExtra("viewable",false);

        currentUser= FirebaseAuth.getInstance().getCurrentUser();
        // Viewable mode skips initViews and stretches the image to the full parent with no
        // margins.
        if(viewable){
            sendLayout.setVisibility(View.GONE);

            downloadLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.toolbar).setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0,0,0,0);
            imageView.setLayoutParams(layoutParams);
        }
        else initViews();
        loadImage();

    }

    @Override
    public void onClick(View v) {
        if(v==sendMessageLayout){
            Toast.makeText(getApplicationContext(),"Sending Message",Toast.LENGTH_LONG).show();
            // Made non-cancelable so the user can't dismiss it while the upload and write are
            // running; this applies only when ProgressHelper.dialog is set.
            ProgressHelper.show(this);
            if(ProgressHelper.dialog!=null)
            ProgressHelper.dialog.setCancelable(false);
        uploadImage();
        }
        if(v==backButton)
            onBackPressed();
    }
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the main thread; any failure to open or decode the URL is printed and
            // yields null.
            String src=params[0];
            Bitmap bitmap=null;
            try {
                URL url = new URL(src);
                InputStream input = url.openStream();
                bitmap = BitmapFactory.decodeStream(input);
            }

            catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {


            try {
                // Saved as JPEG under a time-stamped name, so repeated downloads don't collide.
                // A failed fetch leaves a null bitmap, which saveImage refuses.
                AppConstants.saveImage(getApplicationContext(),result, Bitmap.CompressFormat.JPEG,"image/jpeg","Contoso Valuers Chat-"+System.currentTimeMillis()+".jpg","Chat");
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Image not saved: "+e.getMessage(),Toast.LENGTH_LONG).show();
                return;
            }
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"Image Saved",Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so progressDialog exists when
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(ImageActivity.this);
            progressDialog.setTitle("Downloading Image");
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }
}
