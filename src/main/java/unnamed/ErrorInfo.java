/*
 * Holds an API error, either given directly or parsed from a JSON response whose nested "error"
 * object supplies the code, message, captcha fields and request parameters.
 */
package unnamed;

import java.util.Hashtable;

public final class ErrorInfo extends Option{
	public String errorCode = null;
	public Hashtable requestParams = null;
	public String captchaSid = null;
	public String captchaUrl = null;
	
	public ErrorInfo(String message, String errCode, Hashtable params){
		super(message);
		this.errorCode = errCode;
		this.requestParams = params;
	}

	public ErrorInfo(String s){
		super();
		try{
			JsonObject j = new JsonObject(s);
			if(j.has("error")){
				j = new JsonObject(j.getString("error"));
				if(j.has("error_code"))
					errorCode = j.getString("error_code");
				if(j.has("error_msg"))
					label = j.getString("error_msg");
				if(j.has("captcha_sid"))
					captchaSid = j.getString("captcha_sid");
				if(j.has("captcha_img"))
					captchaUrl = j.getString("captcha_img");
				// Each array entry is an object with "key" and "value"; a later duplicate key
				// overwrites an earlier one.
				if(j.has("request_params")){
					requestParams = new Hashtable();
					String rq = j.getString("request_params");
					JsonArray rqArray = new JsonArray(rq);
					for(int i=0, l=rqArray.size(); i<l; i++){
						String kv = rqArray.getString(i);
						JsonObject kvobj = new JsonObject(kv);
						String key = kvobj.getValue("key");
						String val = kvobj.getValue("value");
						requestParams.put(key,val);
					}
				}
			}
		}
		catch(Exception e){
			// A parse failure is only logged, so fields read before it keep their values and the
			// rest stay null.
			Logger.error("Failed to create FBError",e);
		}
	}
}
