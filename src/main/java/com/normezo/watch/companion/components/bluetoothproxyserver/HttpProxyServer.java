/*
 * Runs a Bluetooth RFCOMM listener for HTTP-proxy connections, keeps only those from the device
 * that Utils.isPhoneBTDevice accepts, and hands each one to HttpProxyToBT. BTEventModel events
 * from RxBus only set or clear the volatile stopped flag, which both the listener-creation loop
 * and the accept task read. init() checks the link, takes the default adapter, creates the listen
 * socket and calls start(). Each start() task blocks in accept(). Its finally block then closes
 * the listener, builds a new one and calls start() again, so listening goes on as a chain of pool
 * tasks until stopped is set or a rebuild fails.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ParcelUuid;

import com.normezo.watch.companion.components.bluetoothproxyserver.utils.ProxyLog;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.Utils;
import com.normezo.watch.util.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Use: the app creates one, posts {@link BTEventModel} code 1 and calls {@link #init()} when the
 * bound watch connects, posts code 2 when it disconnects and code 0 when Bluetooth is turned off.
 */
public class HttpProxyServer {
    /**
     * Shared by every instance and created on first use by getThreadPool(). Being volatile lets
     * the double-checked lock below publish a fully built pool to other threads.
     */
    private static volatile ExecutorService threadPool = null;
    // RFCOMM service UUID of the HTTP proxy
    public static final ParcelUuid PROXY = ParcelUuid.fromString("00008888-0000-1000-8000-00805F9B34FB");

    /**
     * The first null check avoids locking once the pool exists. The second, made under the class
     * lock, stops two threads that both saw null from each creating a pool of 30 threads.
     */
    public static ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (HttpProxyServer.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(30);
                }
            }
        }
        return threadPool;
    }

    private BluetoothAdapter adapter;
    private Disposable subscription;
    private Context context;

    /**
     * Written by the RxBus consumer and read by pool threads, so it is volatile. True means no new
     * listener is built and no further accept task is scheduled.
     */
    private volatile boolean stopped = false;
    /**
     * Replaced by initRfcommSocket and set to null by a successful closeListenSocket. The accept
     * task reads it without a lock.
     */
    private BluetoothServerSocket serverSocket = null;
    public static void main(String[] args) {

    }

    public HttpProxyServer(Context context) {
        this.context = context;
        // Codes 0 and 2 set stopped and code 1 clears it. Other codes and other event types are
        // ignored. The subscription lives until release() disposes it.
        subscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) throws Exception {
                if (event instanceof BTEventModel) {
                    BTEventModel btEventModel = (BTEventModel) event;
                    if (btEventModel.getCode() == 0) {
                        // 蓝牙关闭了
                        ProxyLog.D("HttpProxyServer", "蓝牙关闭");
                        stopped = true;
                    } else if (btEventModel.getCode() == 1) {
                        // 连接
                        ProxyLog.D("HttpProxyServer", "连接");
                        stopped = false;
                    } else if (btEventModel.getCode() == 2) {
                        // 断开
                        ProxyLog.D("HttpProxyServer", "断开");
                        stopped = true;
                    }
                }
            }
        });
    }

    /**
     * Makes up to 10 attempts to open the listen socket and waits 300 ms after each failure. For
     * example, ten failures with Bluetooth on take about 3000 ms of sleep, because the tenth
     * failure still sleeps before the loop test ends it. The loop ends early if stopped is set,
     * the adapter is null, the adapter is neither on nor turning on, or the sleep is interrupted.
     */
    private void initRfcommSocket() {
        ProxyLog.D("HttpProxyServer", "Server蓝牙Socket初始化开始...");
        int attempts = 0;
        boolean initOK = false;

        // The post-increment lets attempts 0 through 9 pass, which gives ten tries.
        while (attempts++ < 10 && !stopped && !initOK) {
            // It's possible that create will fail in some cases.
            // retry 10 times
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord("HTTP PROXY", PROXY.getUuid());
                initOK = true;
            } catch (Exception e) {
                ProxyLog.E("HttpProxyServer", "Error create RfcommListenSocket " + e.toString());
                initOK = false;
            }
            if (!initOK) {
                // Need to break out of this loop if BT is being turned off.
                if (adapter == null)
                    break;
                int state = adapter.getState();
                if ((state != BluetoothAdapter.STATE_TURNING_ON) && (state != BluetoothAdapter.STATE_ON)) {
                    ProxyLog.W("HttpProxyServer", "initRfcommSocket failed as BT is (being) turned off");
                    break;
                }
                try {
                    ProxyLog.V("HttpProxyServer", "wait 300 ms");
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    ProxyLog.E("HttpProxyServer", "socketAcceptThread thread was interrupted (3)");
                    break;
                }
            }
        }
        // A stop that arrives during creation closes whatever socket is stored and reports
        // failure, so no listener stays open while stopped.
        if (stopped) {
            closeListenSocket();
            initOK = false;
        }
        if (initOK) {
            ProxyLog.V("HttpProxyServer", "成功创建蓝牙监听 socket ");
        } else {
            ProxyLog.E("HttpProxyServer", "Error to create listening socket after 10 try");
        }
        ProxyLog.D("HttpProxyServer", "蓝牙ServerSocket初始化结束.");
    }

    /**
     * Locks on this, the same lock start() holds while it submits. If close() throws, serverSocket
     * keeps its old reference.
     */
    private final void closeListenSocket() {
        synchronized (this) {
            ProxyLog.D("HttpProxyServer", "Close listen Socket : ");
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                    serverSocket = null;
                } catch (IOException e) {
                    ProxyLog.E("HttpProxyServer", "Close listen Socket error: " + e);
                }
            }
        }
    }

    /**
     * Does nothing unless Utils.isConnectWithPhone reports a link. The thread-count log is wrapped
     * in a try block, so a failure there cannot stop initialization.
     */
    public void init() {
        ProxyLog.D("HttpProxyServer", "系统初始化开始...");
        if (!Utils.isConnectWithPhone(context)) {
            ProxyLog.D("HttpProxyServer", "没有与手表连接，放弃初始化蓝牙");
            return;
        }
        try {
            ProxyLog.I("HttpProxyServer", "当前线程池中活动线程数为："+((ThreadPoolExecutor) threadPool).getActiveCount());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The adapter must be set before initRfcommSocket, which calls it to listen and to read
        // its state.
        adapter = BluetoothAdapter.getDefaultAdapter();
        initRfcommSocket();
        ProxyLog.D("HttpProxyServer", "系统初始化完成.");
        // start() runs even when no listener was created. In that case accept() throws inside the
        // task, and the finally block tries one more rebuild before it decides whether to
        // continue.
        start();

    }

    /**
     * Stops for good: the listen socket is closed, so a task blocked in accept() ends and, being
     * stopped, rebuilds nothing.
     */
    public void release() {
        // Disposing first means a later code 1 event cannot clear stopped after it is set here.
        subscription.dispose();
        stopped = true;
        closeListenSocket();
    }

    /**
     * Each call submits exactly one task, which serves one incoming connection and then schedules
     * its successor.
     */
    public void start() {
        synchronized (this) {
            getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Delays every accept by 1.5 s. Between two connections the gap is
                        // therefore this delay plus the time taken to rebuild the listener.
                        Utils.sleep(1500);
                        ProxyLog.D("HttpProxyServer", "服务socket监听..." + serverSocket);
                        // Blocks until a device connects or the listener is closed. Closing it
                        // from release() makes this throw, and the catch below absorbs that.
                        BluetoothSocket socket = serverSocket.accept();
                        if (socket != null) {
                            String address = socket.getRemoteDevice().getAddress();
                            ProxyLog.D("HttpProxyServer", "发现network server config,address is " + address);
                            // A connection from any device other than the paired phone is closed
                            // here without being handed on. The finally block still rebuilds
                            // the listener.
                            if (!Utils.isPhoneBTDevice(address, context)) {
                                ProxyLog.D("HttpProxyServer", "不匹配的network server config,address is " + address);
                                socket.close();
                                return;
                            }
                            ProxyLog.D("HttpProxyServer", "与手机蓝牙连接成功");
                            // The accepted socket now belongs to HttpProxyToBT, and this task does
                            // not close it.
                            new HttpProxyToBT(socket).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ProxyLog.D("HttpProxyServer", "发现network server config, closeListenSocket");
                        // Runs after a served, rejected or failed accept alike, so every
                        // connection is followed by a fresh listen socket.
                        closeListenSocket();
                        ProxyLog.D("HttpProxyServer", "发现network server config, initRfcommSocket");
                        initRfcommSocket();
                        ProxyLog.D("HttpProxyServer", "发现network server config, start rebind server");
                        // The chain ends when stopped is set or no socket could be built. Only
                        // another init() or start() call resumes listening.
                        if (!stopped && serverSocket != null) {
                            start();
                        }
                    }
                }
            });
        }
    }


}
