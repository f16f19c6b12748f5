package com.fenrovio.fox;

import java.io.Closeable;
import java.io.IOException;
import java.util.UUID;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

/**
 * Waits for a Bluetooth connection from another device and asks the player, with
 * questconnactivity, whether to accept it. The answer comes back through onActivityResult.
 */
public class bluetoothservice
{
	private static final String TAG = "bluetoothservice";
	// Service record the game listens on.
	private static final String SERVICE_NAME = "FoxConnect";
	private static final UUID SERVICE_UUID = UUID.fromString("5a3e9c17-0b42-4d6f-8e21-7c94f0d3b6a8");
	// Request code of questconnactivity.
	private static final int REQUEST_QUESTCONN = 0x4254;

	// States. FoxActivity_Core stops the service in onPause/onStop when it is in STATE_CONNECTED.
	private static final int STATE_NONE = 0;		// nothing open
	private static final int STATE_LISTEN = 1;		// waiting for a peer
	private static final int STATE_ASKING = 2;		// peer connected, the player is asked
	static final int STATE_CONNECTED = 4;			// the player accepted the peer

	private static bluetoothservice instance = new bluetoothservice();

	/**
	 * Name of the device that asks to connect, shown in questconnactivity's title.
	 */
	public static String REMOTE_DEVICENAME = "";

	/**
	 * The default adapter, set by Init. Null before Init and on a device without Bluetooth.
	 */
	public BluetoothAdapter mAdapter = null;

	private Activity context = null;
	private int mState = STATE_NONE;
	private BluetoothServerSocket mServerSocket = null;
	private Thread mAcceptThread = null;
	private BluetoothSocket mSocket = null;

	public static bluetoothservice getInstance()
	{
		return instance;
	}

	public void SetContext(Activity context)
	{
		this.context = context;
	}

	/**
	 * SetContext must come first. Listens for a peer when the adapter is on.
	 */
	@SuppressWarnings("deprecation")
	public void Init()
	{
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter != null && mAdapter.isEnabled())
			listen();
	}

	public synchronized int getState()
	{
		return mState;
	}

	/**
	 * Closes the sockets and ends the accept thread.
	 */
	public synchronized void stop()
	{
		if (mServerSocket != null) {
			close(mServerSocket);
			mServerSocket = null;
		}
		if (mAcceptThread != null) {
			mAcceptThread.interrupt();
			mAcceptThread = null;
		}
		if (mSocket != null) {
			close(mSocket);
			mSocket = null;
		}
		mState = STATE_NONE;
	}

	private static void close(Closeable c)
	{
		try {
			c.close();
		} catch (IOException e) {
			Log.e(TAG, "close: " + e.getMessage());
		}
	}

	public void Destroy()
	{
		stop();
	}

	/**
	 * Takes the answer of questconnactivity: "yes" keeps the connection, anything else closes it
	 * and listens again. Returns false for results that are not its own.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_QUESTCONN)
			return false;

		String answer = null;
		if (data != null)
			answer = data.getStringExtra(questconnactivity.QUESTION_RESULT);
		if ("yes".equals(answer)) {
			synchronized (this) {
				mState = STATE_CONNECTED;
			}
		} else
			listen();
		return true;
	}

	private synchronized void listen()
	{
		stop();
		try {
			mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
		} catch (IOException e) {
			Log.e(TAG, "listen: " + e.getMessage());
			return;
		}
		final BluetoothServerSocket serverSocket = mServerSocket;
		mAcceptThread = new Thread(new Runnable() {
			public void run() {
				BluetoothSocket socket;
				try {
					socket = serverSocket.accept();
				} catch (IOException e) {
					// Closed by stop.
					return;
				}
				connected(serverSocket, socket);
			}
		}, "bluetoothservice accept");
		mAcceptThread.start();
		mState = STATE_LISTEN;
	}

	/**
	 * Runs on the accept thread: keeps the peer's socket and asks the player.
	 */
	private synchronized void connected(BluetoothServerSocket serverSocket, BluetoothSocket socket)
	{
		if (serverSocket != mServerSocket) {
			// stop came first.
			close(socket);
			return;
		}
		// One peer at a time: the server socket is closed until the player says no.
		close(mServerSocket);
		mServerSocket = null;
		mAcceptThread = null;
		mSocket = socket;
		mState = STATE_ASKING;

		REMOTE_DEVICENAME = socket.getRemoteDevice().getName();
		context.runOnUiThread(new Runnable() {
			public void run() {
				context.startActivityForResult(new Intent(context, questconnactivity.class), REQUEST_QUESTCONN);
			}
		});
	}
}
