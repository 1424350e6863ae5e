/*
 * Two table placements, Top and Bottom, carrying the integer codes 1 and 2.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum PropertyTablePosition{

	Top(1), Bottom(2);

	private int code;

	private PropertyTablePosition(int code){
		this.code = code;
	}

	public int getCode(){
		return code;
	}

}
