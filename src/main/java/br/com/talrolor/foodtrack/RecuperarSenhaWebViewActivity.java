/*
 * Shows the server's password-reset page inside a WebView with JavaScript enabled and the action
 * bar hidden; afterViews runs after onCreate and loads the page.
 */
package br.com.talrolor.foodtrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recuperar_senha_web_view)
public class RecuperarSenhaWebViewActivity extends Activity {

	@ViewById(R.id.webViewRecuperarSenha)
	WebView mRecuperarSenhaWebView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	void afterViews(){
		
		mRecuperarSenhaWebView.setWebViewClient(new WebViewClient() {
			
			// Returning false keeps every followed link inside this WebView instead of handing it
			// to an external browser.
			@Override
			public  boolean shouldOverrideUrlLoading(WebView view, String url){
				return false;
			}
			
		});
		
		mRecuperarSenhaWebView.getSettings().setJavaScriptEnabled(true);
		mRecuperarSenhaWebView.loadUrl(
			"https://server.example/users/password/new"
		);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTitle("");
		super.onCreate(savedInstanceState);
		
		/*
		 * Esconde action bar do Android
		 */
		if(this.getActionBar() != null){
			this.getActionBar().hide();
		}
		
	}

}
