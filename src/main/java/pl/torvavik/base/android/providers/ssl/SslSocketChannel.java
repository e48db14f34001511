/*
 * Wraps an SSLSocket in blocking byte-array reads and writes. start() must run before any read,
 * write or flush, because it performs the handshake and captures the streams, which are null until
 * then. Every I/O failure is rethrown unchecked inside a RuntimeException.
 */
package pl.torvavik.base.android.providers.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

public final class SslSocketChannel {
 
    private final SSLSocket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
 
 
    public SslSocketChannel(SSLSocket sslSocket) {
        socket = sslSocket;
    }
 
    public void start() {
        try {
            socket.startHandshake();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
 
            throw new RuntimeException(e);
        }
    }
 
    public void stop() {
        try {
            socket.close();
        } catch(IOException e){
            throw new RuntimeException(e);
        }
    }
 
 
    /**
     * Keeps reading until the buffer is full or the stream ends. Example: with a 10-byte buffer,
     * reads of 6 then 4 return 10, and 6 then end of stream returns 6. An empty buffer returns 0.
     */
    public int readMessage(byte[] buf){
        try {
            int count = 0;
            while(count < buf.length){
                int left = buf.length - count;
                int c = inputStream.read(buf, count, left);
                if(c == -1){
                    return count;
                }
                count += c;
            }
            return count;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
 
 
    /**
     * The bytes may stay buffered until flush() is called.
     */
    public void sendMessage(byte[] message){
        try {
            outputStream.write(message);
        } catch(IOException e){
            throw new RuntimeException(e);
        }
    }
 
 
    public void flush(){
        try {
            outputStream.flush();
        } catch(IOException e){
            throw new RuntimeException(e);
        }
    }
}
