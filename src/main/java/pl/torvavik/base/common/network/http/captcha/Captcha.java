/*
 * Holds the key, field names and image address of a captcha form, the image address being the
 * given source appended to a fixed API base. The copy constructor also copies _field, which the
 * main constructor leaves unset.
 */
package pl.torvavik.base.common.network.http.captcha;

import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.message.Message2;

public class Captcha {

	public Captcha(String k,String challenge,String submit,String captchaImgSrc){
		this._k=k;
		this._challenge_field=challenge;
		this._submit_field=submit;
		this._captcha_img_url="http://www.google.com/recaptcha/api/"+captchaImgSrc;
	}

	public Captcha(Captcha original){
		// A null original leaves every field null.
		if (original!=null){
			this._captcha_img_url=original._captcha_img_url;
			this._field=original._field;
			this._challenge_field=original._challenge_field;
			this._submit_field=original._submit_field;
			this._k=original._k;
		}
	}
	
	public String _k;
	public String _challenge_field;
	public String _submit_field;
	public String _captcha_img_url;
	public String _field;
	
	public static Message2 detect(IHttpRawResponse rawHtml){
		return null;
	}
	
}
