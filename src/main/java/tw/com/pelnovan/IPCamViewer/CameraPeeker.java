/*
 * Its one method, Update, accepts a string and does nothing with it.
 */
package tw.com.pelnovan.IPCamViewer;

public class CameraPeeker{

	public void Update(String data){
	}
	
}
