/*
 * Shows the signed-in user's profile from shared preferences and lets them edit phone, birth date,
 * gender and photo, sending changes to the server with an authenticated PUT; it also logs out.
 * onCreate sets up the preferences, progress dialog and an empty temp image folder;
 * AndroidAnnotations then calls afterViews, which fills the screen from preferences. A save
 * formats the phone and runs taskUsuarioEdicao in the background, which hands a parsed user
 * through usuarioRetorno to postExecuteTaskUsuarioEdicao on the UI thread, which writes
 * preferences and dismisses the dialog. Camera or gallery images land in the temp folder, and
 * populateTempImageToScreen decodes them into bitmapFromImageFileForUpload, which the next save
 * uploads. The two nested dialogs write straight into the activity's gender and date fields.
 */
package br.com.talrolor.foodtrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.talrolor.foodtrack.model.Usuario;
import br.com.talrolor.foodtrack.server.jsonparser.UsuarioJSon;
import br.com.talrolor.foodtrack.util.ImageDownloadUtils;
import br.com.talrolor.foodtrack.util.MessageUtils;
import br.com.talrolor.foodtrack.view.CircleImageView;
import br.com.talrolor.foodtrack.view.text.RobotoThinTextView;

import com.velvadex.server.connection.apache.ApacheHttpClient;
import com.velvadex.server.connection.apache.ResponseObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

import static br.com.talrolor.foodtrack.util.ConstantsUtils.SharedPreferences.*;

@EActivity(R.layout.activity_perfil)
public class PerfilActivity extends Activity{
	
	@ViewById(R.id.login_progress)
	LinearLayout mProgressLayout;
	@ViewById(R.id.img_background)
	ImageView mBackgroundImage;
	@ViewById(R.id.img_perfil)
	CircleImageView mProfileImageView;
	@ViewById(R.id.text_nome)
	RobotoThinTextView mTextNome;
	@ViewById(R.id.text_email)
	RobotoThinTextView mTextEmail;
	@ViewById(R.id.edit_text_telefone_edicao)
	EditText mEdicaoTelefone;
	@ViewById(R.id.edit_text_nascimento_edicao)
	EditText mEdicaoDataNascimento;
	@ViewById(R.id.edit_text_genero_edicao)
	EditText mEdicaoGenero;
	@ViewById(R.id.button_app_logout)
	Button mButtonLogout;
    @ViewById(R.id.button_perfil_salvar)
    Button mButtonSalvarPerfil;
	
	/**
	 * Set by the background task only on a 200 response, then read and reset to null by
	 * atualizarPreferenciasUsuario; null therefore means no successful save to persist.
	 */
	private Usuario usuarioRetorno = null;
	private SharedPreferences settingsPref;
	
	/**
	 * Last image decoded from the temp folder; whenever it is non-null a save sends it as a Base64
	 * JPEG alongside the text fields.
	 */
	private Bitmap bitmapFromImageFileForUpload;
	
	/**
	 * One dialog shared by the save flow: shown in salvarPerfilEditado and dismissed in
	 * postExecuteTaskUsuarioEdicao.
	 */
	private ProgressDialog dialog;
	/**
	 * Target file the camera writes into; the capture Intent's returned data is not used.
	 */
	private File photoTempFile;
	/**
	 * Folder on external storage that holds the next image to show and upload; it is emptied
	 * before each new pick so populateTempImageToScreen reads only that image.
	 */
	private File sdcardTempImagesDir;
	
	private static final int RESPONSE_STATUS_200 = 200;
	private static final int RESPONSE_STATUS_500 = 500;
	private static final int RESPONSE_STATUS_422 = 422;
	
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 9201;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 9278;
	
	/**
	 * Server value for gender ("male" or "female"), kept apart from the Portuguese label in
	 * mEdicaoGenero because the label is not what gets sent.
	 */
	private String generoPersistence = "";
	
	/**
	 * Runs after onCreate, so settingsPref is already assigned when it is read here.
	 */
	@AfterViews
	void afterViews(){
		
		String telefone = this.settingsPref.getString(USER_TELEFONE, "");
		String nascimento = this.settingsPref.getString(USER_NASCIMENTO, "");
		String sexo = this.settingsPref.getString(USER_SEXO, "");
		
		mTextNome.setText(this.settingsPref.getString(USER_NOME, ""));
		mTextEmail.setText(this.settingsPref.getString(USER_EMAIL, ""));
		
		// The literal text "null" is treated as no phone and shown as a hint; an empty string is
		// set as plain text.
		if(telefone.equals("null")){
			mEdicaoTelefone.setHint(this.getString(R.string.error_dado_nao_informado));
		}
		else{
			mEdicaoTelefone.setText(telefone);
		}
		
		// Expects the stored birth date as yyyy-MM-dd and shows it as dd/MM/yyyy.
		transformarDataDeSettings(nascimento);
		// Any value other than "male", including an empty one, shows "Feminino".
		mEdicaoGenero.setText(sexo.equals("male") ? "Masculino" : "Feminino");
		// Read again with "female" as default, so with no stored key the label and the sent value
		// agree; a stored empty string gives an empty generoPersistence.
		generoPersistence = this.settingsPref.getString(USER_SEXO, "female");
		
		/*
		 * Downloads e atualizações das imagens
		 */
		new ImageDownloadUtils.TaskProfileImageDownload(mProfileImageView).execute(this.settingsPref.getString(USER_PICTURE_SMALL, ""));
        new ImageDownloadUtils.TaskBlurredImageDownload(mBackgroundImage,this).execute(this.settingsPref.getString(USER_PICTURE, ""));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTitle("");
		super.onCreate(savedInstanceState);
		
		/*
		 * Esconde action bar do Android
		 */
		if(this.getActionBar() != null){
			this.getActionBar().setDisplayUseLogoEnabled(false);
			this.getActionBar().setDisplayShowHomeEnabled(false);
			this.getActionBar().hide();
		}
		
		// Must be assigned here because afterViews, the save task and logout all read it.
		this.settingsPref = this.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);

		this.dialog = new ProgressDialog(this);
		
		// The folder is recreated empty on every creation; its files are deleted first because
		// File.delete removes only empty directories.
		this.sdcardTempImagesDir = new File(Environment.getExternalStorageDirectory(), "/br.com.foodtrack.profile/temp");
		if (this.sdcardTempImagesDir.exists()) {
			clearTempImagesFromFolder();
			this.sdcardTempImagesDir.delete();
		}
		sdcardTempImagesDir.mkdirs();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Switches into edit mode by swapping the logout button for the save button and enabling the
	 * three fields; salvarPerfilEditado reverses this.
	 */
	@Click(R.id.button_perfil_editar)
	void editarPerfil(){
		
		mButtonLogout.setVisibility(View.GONE);
		mButtonSalvarPerfil.setVisibility(View.VISIBLE);
		
		mEdicaoTelefone.setEnabled(true);
		mEdicaoDataNascimento.setEnabled(true);
		mEdicaoGenero.setEnabled(true);
		
	}
	
	@Click(R.id.button_perfil_salvar)
	void salvarPerfilEditado(){
		
		// Only lengths 8 to 11 are reshaped; the formatted text is also written back so the field
		// shows what is sent.
		String telefoneFormatado = this.formatarTelefone(mEdicaoTelefone.getText().toString()); // Formata telefone
		 
		mEdicaoTelefone.setText(telefoneFormatado);
		
		dialog.setMessage(getString(R.string.info_atualizando_perfil));

		dialog.show();
		
		// Returns at once because the method runs in the background, so the fields below are
		// disabled before the server answers.
		taskUsuarioEdicao(
				telefoneFormatado,
				mEdicaoDataNascimento.getText().toString(),
				generoPersistence
				);
		mButtonLogout.setVisibility(View.VISIBLE);
		mButtonSalvarPerfil.setVisibility(View.GONE);
		
		mEdicaoTelefone.setEnabled(false);
		mEdicaoDataNascimento.setEnabled(false);
		mEdicaoGenero.setEnabled(false);
	}
	
	@Click(R.id.button_fechar_perfil)
	void fechar(){
		this.finish();
	}
	
	/**
	 * Fires on click and on focus change, but clears only while focused, so the user retypes the
	 * whole number and leaving the field keeps its text.
	 */
	@Click(R.id.edit_text_telefone_edicao)
	@FocusChange(R.id.edit_text_telefone_edicao)
	void limparCampoTelefone(){
		
		if(mEdicaoTelefone.isFocused()){
			mEdicaoTelefone.setText("");
		}
		
	}
	
	@Click(R.id.edit_text_nascimento_edicao)
	@FocusChange(R.id.edit_text_nascimento_edicao)
	void abrirSeletorDeData(){
		
		// The focus check stops the picker from reopening when the field loses focus.
		if(mEdicaoDataNascimento.isFocused()){
			
			DialogFragment nascimentoDialog = new NascimentoDatePickerFragment();
			nascimentoDialog.show(getFragmentManager(), "Data Nascimento");

		}
		
	}
	
	@Click(R.id.edit_text_genero_edicao)
	@FocusChange(R.id.edit_text_genero_edicao)
	void abrirSeletorDeGenero(){
		
		if(mEdicaoGenero.isFocused()){
			
			DialogFragment generoDialog = new GeneroDialogFragment();
			generoDialog.show(getFragmentManager(), "");

		}
		
	}
	
	@Click(R.id.img_perfil)
	void atualizarImagem(){
		
		// Index 0 opens the camera and index 1 the gallery, matching the switch cases below.
		final CharSequence[] items = {"Câmera", "Galeria de Imagens"};
		
		// Criando caixa de dialogo alerta
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	// Emptied before either source so the temp folder ends up holding only the next
		    	// image.
		    	clearTempImagesFromFolder();
		    	
		    	switch (item)
		        {
			    	case 0:
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			            if (intent.resolveActivity(getPackageManager()) != null) {
			            	try {
								photoTempFile = createTempImageFile();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
			            	// The camera is launched only when a target file exists.
			            	if (photoTempFile != null) {
			            		// The camera writes the full image into this file, which
			            		// populateTempImageToScreen later finds by listing the folder.
			            		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoTempFile));
			            		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			            	}
			            }
			            break;
		            case 1:
		            	Intent pickIMGIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		            	startActivityForResult(Intent.createChooser(pickIMGIntent, "Selecione Imagem"), PICK_IMAGE_ACTIVITY_REQUEST_CODE);
		            	
		            	break;
		        }
		    	
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	private File createTempImageFile() throws IOException {
		// Create an image file name
		String imageFileName = "profile_img";
		File storageDir = this.sdcardTempImagesDir;
		// createTempFile inserts a unique number between prefix and suffix, giving names such as
		// profile_img<number>.jpg inside the temp folder.
		File image = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir /* directory */);
	    return image;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/*
	 * Listener dos eventos de click do botao de logout
	 */
	@Click(R.id.button_app_logout)
	void logout(){
		
		// Resets the logged flag, token and every stored profile field, committing synchronously
		// before leaving for the login screen.
		SharedPreferences.Editor editor = this.settingsPref.edit();
		editor.putBoolean(USER_LOGGED, false);
		editor.putString(USER_TOKEN, "");
		editor.putString(USER_EMAIL, "");
		editor.putString(USER_NOME, "");
		editor.putString(USER_TELEFONE, "");
		editor.putString(USER_NASCIMENTO, "");
		editor.putString(USER_SEXO, "");
		editor.putString(USER_PICTURE, "");
		editor.putString(USER_PICTURE_SMALL, "");
		editor.putString(USER_PICTURE_THUMB, "");
		editor.commit();
		callLoginIntent();
		
	}
	
	/*
	 * Task de edição do usuário
	 */
	@Background
	void taskUsuarioEdicao(String... params){
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		Map<String,String>userParams = new HashMap<String,String>();

		// Keys follow the server's user[...] form; the birth date goes as typed in the field,
		// dd/MM/yyyy, and gender as "male" or "female".
		userParams.put("user[phone]", params[0]);
		userParams.put("user[birthdate]", params[1]);
		userParams.put("user[gender]", params[2]);
		
		if(bitmapFromImageFileForUpload != null){
			// Quality 90 JPEG; Base64.DEFAULT wraps the encoded text with line breaks.
			bitmapFromImageFileForUpload.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
	        byte[] ba = byteArrayOutputStream.toByteArray();
			String profileImage = Base64.encodeToString(ba, Base64.DEFAULT);
			userParams.put("user[base64_picture]", profileImage);
		}
		
		// The session token from login authenticates the PUT.
		String userToken = this.settingsPref.getString(USER_TOKEN, "");
		
		try {
			
			String url = "https://server.example/api/v1/users/";
			ResponseObject result = ApacheHttpClient.requestPUT(
					url,
					userParams,
					userToken
					);
			
			// A null result or a status other than 200 leaves usuarioRetorno null, so the UI step
			// only dismisses the dialog.
			if(result != null){
				
				if(result.getCodeStatus().equals(RESPONSE_STATUS_422)){
					MessageUtils.showMessage(getString(R.string.error_problema_edicao), this);
				}
				
				if(result.getCodeStatus().equals(RESPONSE_STATUS_500)){
					MessageUtils.showMessage(getString(R.string.error_problema_edicao), this);
				}
				
				if(result.getCodeStatus().equals(RESPONSE_STATUS_200)){
					this.usuarioRetorno = UsuarioJSon.readUsuario(result.getBody());
				}
				
			}
			
		}catch (IOException e){
			
			MessageUtils.showMessage(getString(R.string.error_problema_conexao), this);
			
		}catch (JSONException e) {
			MessageUtils.showMessage(getString(R.string.error_problema_edicao), this);
		}catch (ParseException e) {
			MessageUtils.showMessage(getString(R.string.error_problema_edicao), this);
		}
		
		// Reached after success and after every caught exception, so the progress dialog is
		// dismissed in those cases.
		postExecuteTaskUsuarioEdicao();
		
	}
	
	/*
	 * Metodo executado após a conclusão da task de edição do usuário
	 */
	@UiThread
	void postExecuteTaskUsuarioEdicao(){
		
		// Preferences are updated only when a 200 body was parsed into a user.
		if(this.usuarioRetorno != null){
			
			/*
			 * Atualiza preferencias
			 */
			atualizarPreferenciasUsuario();
			
			/*
			 * Mostra mensagem de sucesso
			 */
			MessageUtils.showMessage(getString(R.string.info_perfil_atualizado), this.getApplicationContext());
			
		}
		
		dialog.dismiss();
		
	}
	
	@SuppressLint("CommitPrefEdits")
	private void atualizarPreferenciasUsuario(){
		
		//Salva usuário em preferencias
		SharedPreferences.Editor editor = this.settingsPref.edit();
		editor.putString(USER_TELEFONE, this.usuarioRetorno.getTelefone());
		editor.putString(USER_NASCIMENTO, this.usuarioRetorno.getDataNascimento());
		editor.putString(USER_SEXO, this.usuarioRetorno.getGenero());
		
		// The main picture URL decides for all three: relative paths get the server host
		// prepended, absolute http ones are stored as is.
		if(this.usuarioRetorno.getPictureUrl().startsWith("http")){
			editor.putString(USER_PICTURE, this.usuarioRetorno.getPictureUrl());
			editor.putString(USER_PICTURE_SMALL, this.usuarioRetorno.getSmallPictureUrl());
			editor.putString(USER_PICTURE_THUMB, this.usuarioRetorno.getThumbPictureUrl());
		}
		else{
			editor.putString(USER_PICTURE, "http://server.example/" + this.usuarioRetorno.getPictureUrl());
			editor.putString(USER_PICTURE_SMALL, "http://server.example/" + this.usuarioRetorno.getSmallPictureUrl());
			editor.putString(USER_PICTURE_THUMB, "http://server.example/" + this.usuarioRetorno.getThumbPictureUrl());	
		}
		
		editor.commit();
		// Cleared so a later failed save does not write this user again.
		this.usuarioRetorno = null;
		
	}
	
	@SuppressLint("SimpleDateFormat")
	private void transformarDataDeSettings(String data){
		
		try {
			
			// Data padrão das preferencias
			Date dateSettingsPattern = new SimpleDateFormat("yyyy-MM-dd").parse(data);
			
			// Tranformação de data para inserção no campo de texto
			mEdicaoDataNascimento.setText(new SimpleDateFormat("dd/MM/yyyy").format(dateSettingsPattern));
			
		} catch (ParseException e) {
			mEdicaoDataNascimento.setHint(this.getString(R.string.error_dado_nao_informado));
		}
		
	}
	
	/*
	 * Volta para a tela de login e encerra as telas abertas
	 */
	private void callLoginIntent(){
		
		startActivity(new Intent(this, MainActivity_.class));
		// Also closes the map screen through its static instance so navigating back cannot return
		// into the logged-out session.
		MapaActivity.instance.finish();
		this.finish();
		
	}
	
	/*
	 * Dialogo para selecao de genero
	 */
	@SuppressLint("ValidFragment")
	public static class GeneroDialogFragment extends DialogFragment{
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			// The cast assumes the dialog is shown only from PerfilActivity, which is where
			// abrirSeletorDeGenero creates it.
			final PerfilActivity activity = (PerfilActivity) getActivity();
			activity.hideKeyboard();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.prompt_dialog_sexo);
			builder
			.setItems(R.array.user_gender_array, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					
					// Index 0 sets male; case 1 falls into default, so every other index ends with
					// "Feminino" and "female".
					switch (which) {
						
						case 0:
							activity.mEdicaoGenero.setText("Masculino");
							activity.generoPersistence = "male";
							break;
						case 1:
							activity.mEdicaoGenero.setText("Feminino");
							activity.generoPersistence = "female";
						default:
							activity.mEdicaoGenero.setText("Feminino");
							activity.generoPersistence = "female";
							break;
						
					}
					
				}
				
			});
			
			return builder.create();
			
		}
		
	}
	
	/*
	 * Dialogo para seleção de data
	 */
	@SuppressLint("ValidFragment")
	public static class NascimentoDatePickerFragment extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			// The picker opens on today's date, not on the stored birth date.
			final Calendar c = Calendar.getInstance();
			
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
			
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			PerfilActivity activity = (PerfilActivity) getActivity();
			// DatePicker months are zero-based, so year 1990, month 4, day 7 becomes "07/05/1990".
			activity.mEdicaoDataNascimento.setText(new StringBuilder().append(padValue(day)).append("/")
					.append(padValue(month + 1)).append("/").append(year));
			activity.hideKeyboard();
		}
		
		private String padValue(int valor){
			// Pads single digits: 7 becomes "07", 12 stays "12".
			return valor >= 10 ? String.valueOf(valor) : "0" + String.valueOf(valor);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		
			case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
				
				if (resultCode == RESULT_OK) {
					
					populateTempImageToScreen();
					
				}
				
				break;
				
			case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					
					Uri selectedImageUri = data.getData();
					
					try {
						
						// Prefers the file path from MediaStore's DATA column and falls back to
						// the Uri's own path when that lookup gives null.
						String selectedImagePath = getPath(selectedImageUri);
						String filemanagerstring = selectedImageUri.getPath();
						
						String filePath = null;
						if (selectedImagePath != null) {
							filePath = selectedImagePath;
						} else if (filemanagerstring != null) {
							filePath = filemanagerstring;
						} else {
							MessageUtils.showMessage("Caminho desconhecido", this);
						}

						if (filePath != null && !filePath.equals("")) {
							InputStream in = null;
							OutputStream out = null;
							try {
								
								in = new FileInputStream(filePath);
								
								// The gallery file is copied into the temp folder so both sources
								// are shown and uploaded from the same place.
								out = new FileOutputStream(createTempImageFile());
								
								// Copies in 1024-byte chunks until read returns -1 at end of file.
								byte[] buffer = new byte[1024]; // Transferring
								int read;
								while ((read = in.read(buffer)) != -1) {
									out.write(buffer, 0, read);
								}
								
							} catch (FileNotFoundException e) {
								Log.e(e.getClass().getName(), e.getMessage());
							} catch (Exception e) {
								Log.e(e.getClass().getName(), e.getMessage());
							} finally {
								if (in != null) in.close();
								if (out != null) {
									out.flush();
									out.close();
								}
							}
							
							// Called even when the copy failed, in which case it decodes whatever
							// images remain in the folder.
							populateTempImageToScreen();
							
						}

					} catch (Exception e) {
						Log.e(e.getClass().getName(), e.getMessage(), e);
					}
					
				}
				break;
		}
		
	}
	
	public String getPath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		// Returns null when the provider gives no cursor or exposes no DATA column, which triggers
		// the Uri path fallback.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) return null;
		int column_index = cursor
		.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	private void populateTempImageToScreen() {
        
        // Only .jpg and .png names are taken.
        File[] files = this.sdcardTempImagesDir.listFiles(new FilenameFilter() {
        	
            public boolean accept(File dir, String name) {
            	return (name.endsWith(".jpg") || name.endsWith(".png"));
            }
        	
        });
        
        if(files != null && files.length > 0){
            // Each file overwrites the bitmaps, so with several files the last one listed wins.
            for (File file : files) {
            
				try {
					
					// Decoded three separate times: one copy for upload, one fed to the blur and
					// one shown as is.
					bitmapFromImageFileForUpload = decodeBitmapFromFile(file.getAbsolutePath());
					
					Bitmap blurImage = decodeBitmapFromFile(file.getAbsolutePath());
					
					Bitmap simpleImage = decodeBitmapFromFile(file.getAbsolutePath());
					
					// The blur with radius 25 is used only from API 17 up; older versions show the
					// plain image in the background.
					if(ImageDownloadUtils.VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1){
						mBackgroundImage.setImageBitmap(ImageDownloadUtils.createBlurredImage(blurImage,25,this));
					}
					else{
						mBackgroundImage.setImageBitmap(simpleImage);
					}
					
					mProfileImageView.setImageBitmap(simpleImage);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
                
            }
            
        }
        
    }
	
	private void clearTempImagesFromFolder() {
		
		File[] files = this.sdcardTempImagesDir.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				file.delete();
			}
		}
		
	}
	
	private static Bitmap decodeBitmapFromFile(String path) {
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size into options; its result is unused because the
		// sample size below is fixed.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500.
		options.inSampleSize = 2;
		options.inJustDecodeBounds = false;
		
		return BitmapFactory.decodeFile(path, options);
		
	}
	
	private String formatarTelefone(String numero){
		
		// For example "11987654321" becomes "11 98765-4321", "1187654321" becomes "11 8765-4321"
		// and "87654321" becomes "8765-4321"; other lengths come back unchanged.
		switch (numero.length()) {
		
			case 8:
				numero = numero.substring(0, 4) + "-" + numero.substring(4, numero.length());
				break;
			case 9:
				numero = numero.substring(0, 5) + "-" + numero.substring(5, numero.length());
				break;
			case 10:
				numero = numero.substring(0, 2) + " " + numero.substring(2, 6) + "-" + numero.substring(6, numero.length());
				break;
			case 11:
				numero = numero.substring(0, 2) + " " + numero.substring(2, 7) + "-" + numero.substring(7, numero.length());
				break;
			
		}
		
		return numero;
		
	}
	
	private void hideKeyboard() {
		
		// With no focused view there is no window token to use, so nothing is done.
		if (this.getCurrentFocus() != null) {
			
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			
		}
		
	}
	
}
