/*
 * A MIDlet that asks a server for an operator code, then lets the user browse top songs or search
 * by artist or title, and subscribes to a chosen song by SMS. startApp shows a wait canvas while a
 * background thread calls cekoperator and then menulist. commandAction routes each command by
 * object identity. The three list fetchers fill the shared arrjudul/arrkode arrays from a
 * ";"-separated, "*"-field response. A Download selection reads the code at the list index and
 * passes it to request. request picks the SMS text and address for the operator and runs runSMS on
 * a new thread, and runSMS in turn starts showRating.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class ListDemo extends MIDlet implements CommandListener {
    /**
     * These two commands are shared by several screens, so commandAction must compare them with ==
     * rather than by which screen sent them.
     */
    private static final Command
        CMD_EXIT = new Command("Exit", Command.EXIT, 1),
        CMD_BACK = new Command("Back", Command.BACK, 1);
    /**
     * cmdPilih and cmdFind share the label "Search" but are separate objects. commandAction uses
     * identity to send cmdPilih to the artist search and cmdFind to the title search.
     */
    private final Command cmdPilih = new Command ("Search", Command.SCREEN, 1);
    private final Command cmdKeluar = new Command ("Keluar", Command.EXIT, 1);
	private final Command cmdFind = new Command ("Search", Command.OK, 1);
	private final Command cmdKembali = new Command ("Kembali", Command.BACK, 1);
	private Command cmdDownload = new Command("Download", Command.ITEM, 1);
	private Command pilih = new Command("Pilih", Command.ITEM, 1);
	private Command cmdExit = new Command("Exit", Command.EXIT, 2);
	private Command mExitCommand;
	private Command mConnectCommand;
	private Command mCancelCommand;
	/**
	 * Parallel arrays: index n holds the title and code of row n of the most recently built song
	 * list. Their length of 12 caps how many rows any list can hold, and every fetch overwrites
	 * them.
	 */
	private String[] arrjudul = new String[12];
	private String[] arrkode = new String[12];
    Display display;

    private Display mDisplay;
    private List mainList;
	private List exclusiveList;
    private List exclusiveList2;
	private List multipleList;
	private List playlist;       
	private TextField tfCari;
	private Thread thread;
    private Alert alert = new Alert(null);
    private Image dirIcon;
    private Image fileIcon;
    private Form form;
	private Form formku;
	private DeluxeWorker mWorker;
	WaitCanvas mWaitCanvas;
	private Form mMainForm;
	private Form mWaitForm;
	/**
	 * strku holds the operator code returned by cekoperator, or "none" when that call failed
	 * before any value was set. Each menu choice copies it into strkm, which is then sent as the
	 * op query value and passed to request.
	 */
	public String strku = null;
	public String strkm;
	public String operator;
	public String kode;
	public String adn;
	public String op;
	public String kd;
	public String oprid;
	public String kdlagu;
	private boolean firstTime;

    /**
     * The HTTP lookup runs on its own thread so startApp returns promptly. The wait canvas is
     * shown first, and the menu is built only after cekoperator returns, so strku is set before
     * any menu entry can be chosen.
     */
    public void startApp() {
		display = Display.getDisplay(this);
        try {
			mWaitCanvas = new WaitCanvas();
			mCancelCommand = new Command("Cancel", Command.CANCEL, 0);
			mWaitCanvas.addCommand(mCancelCommand);
			mWaitCanvas.setCommandListener(this);
            new Thread() {
            public void run() {
			
            display.setCurrent(mWaitCanvas);
			strku = cekoperator();
			menulist();
            };
			}.start();
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	
	public void menulist()
	{
		Image[] imageList = null;
        display = Display.getDisplay(this);
        String[] stringList = {
            "Top Hits",
            "Search By Artis",
            "Search by Judul"
		}; 
		mainList = new List("RingBackTone", Choice.IMPLICIT, stringList, imageList);
        mainList.addCommand(CMD_EXIT);
        mainList.setCommandListener(this);
        display.setCurrent(mainList);
	}
	
    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    /**
     * Two checks run one after the other. The first handles list selection on mainList, and
     * CMD_BACK from any other screen. The second chain matches the command alone, so CMD_EXIT from
     * the main menu also reaches it.
     */
    public void commandAction(Command cmd, Displayable disp) {
        
		if (disp.equals(mainList)) {
        if (cmd == List.SELECT_COMMAND && disp.equals(mainList)) 
			{
            // These cases follow the order of stringList in menulist: 0 is top hits, 1 is the
            // artist search form, 2 is the title search form.
            switch (((List)disp).getSelectedIndex()) 
				{
			case 0:
			display.setCurrent(mWaitCanvas);
			strkm=strku;
			System.out.println("Stringnya :"+strkm);
            // showCurrTop blocks on HTTP, so it runs on a new thread. It replaces the wait canvas
            // with its own list when it finishes.
            new Thread() {
            public void run() {
                showCurrTop(strkm);
            };
			}.start();
			break;
            case 1:
				strkm=strku;
				Form form = new Form("Cari Artis");
				// tfCari is a field because showCurrDirArt and showCurrDir read its text later,
				// from their own threads.
				tfCari = new TextField("Search Nama Artis", null, 100, TextField.ANY);
				form.append(tfCari);
				form.addCommand(cmdPilih);
				form.addCommand(cmdKembali);
				form.setCommandListener(this);
				display.setCurrent(form);
				System.out.println(strku);
                break;
			case 2:
				strkm=strku;
				Form form1 = new Form("Cari Judul");
				tfCari = new TextField("Search Judul Lagu", null, 100, TextField.ANY);
				form1.append(tfCari);
				form1.addCommand(cmdFind);
				form1.addCommand(cmdKembali);
				form1.setCommandListener(this);
				display.setCurrent(form1);
				System.out.println(strku);
                break;
					}
				}
			} else if (cmd == CMD_BACK) {
            display.setCurrent(mainList);
        	}

			if (cmd == CMD_EXIT) {
			destroyApp(false);

            notifyDestroyed();
        	} else if (cmd == cmdPilih) {
			System.out.println("Masuk");
			display.setCurrent(mWaitCanvas);
            new Thread() {
            public void run() {
            showCurrDirArt(true);
            };
			}.start();
			
			
        	} else if (cmd == cmdFind) {
			System.out.println("Masuk");
			display.setCurrent(mWaitCanvas);
            new Thread() {
            public void run() {
            showCurrDir(true);
            };
			}.start();
			
			
        	} else if (cmd == cmdKembali) {
			display.setCurrent(mainList);
			} else if (cmd == cmdDownload) {
            // The selected row index is also an index into arrkode, because the fetchers append
            // list rows and array entries in the same order. The code is copied to a final local
            // so the anonymous thread can read it.
            int selIndex = ((List)disp).getSelectedIndex();
			final String kodenya = arrkode[selIndex];
			System.out.println("INDEX:"+selIndex);
			System.out.println("KODE:"+kodenya);
			
            new Thread() {
            public void run() {
			
			             request(kodenya,strkm);			
            };
			}.start();
			} else if (cmd == cmdExit) {
			destroyApp(false);
            notifyDestroyed();			
			} else if (cmd == mCancelCommand) {
            display.setCurrent(mainList);
            if (mWorker != null) {
            mWorker.cancel();
            }
        	}
    }
	
	/**
	 * Splits on ";" and keeps the piece after the last separator. For example, "A*1;B*2;" gives
	 * ["A*1","B*2",""] and "" gives [""], so callers stop one short of the array length.
	 */
	private String [] mysplit(String S)
    {
	Vector v = new Vector();	
	String a = S;
	String b= ";";

        int position = a.indexOf(b);
        while (position >= 0)
        {
            v.addElement( a.substring(0, position) );
            a = a.substring(position + b.length());
			
            position = a.indexOf(b);
        }
		
       v.addElement(a);
        String[] results = new String[v.size()];
		int i =0;
       // v.size() is at least 1 here because of the addElement just above.
       if (v.size() > 0)
       {
            for (i=0; i<v.size(); i++)
            {
                results[i] = (String)(v.elementAt(i));
				System.out.println(results[i]);
            }
        }
        return results;
    }
	/**
	 * Same split as mysplit but on "*". "Song*K1" gives ["Song","K1"], while "Song" gives
	 * ["Song"], which callers skip as having fewer than two fields.
	 */
	private String [] mysplitku(String Skuk)
    {
	Vector q = new Vector();	
	String k = Skuk;
	String l="*";
	
        int posit = k.indexOf(l);
        while (posit >= 0)
        {
            
	    q.addElement( k.substring(0, posit));
            k = k.substring(posit + l.length());
            posit = k.indexOf(l);
		
        }
		
       q.addElement(k);
        String[] param = new String[q.size()];
		int j =0;
       if (q.size() > 0)
       {
            for (j=0; j<q.size(); j++)
            {
                param[j] = (String)(q.elementAt(j));
				System.out.println(param[j]);
            }
		}
        return param;
    }

	// Percent-encodes a value for use in a URL query string
	private String encodeParam(String value)
	{
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff makes the byte unsigned (0–255), so c >> 4 and c & 0xf both stay
			// in 0–15 and index hex safely. A negative byte would otherwise give a negative index.
			int c = bytes[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '~') {
				out.append((char) c);
			} else {
				out.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0xf));
			}
		}
		return out.toString();
	}
	
	/**
	 * Title search: sends the lower-cased field text as j and the operator as op, parses the reply
	 * into the shared arrays, and shows the list. Any exception is only printed, leaving the wait
	 * canvas on screen.
	 */
	public void showCurrDir(final boolean reload)
	{
		final List daftar = new List("Daftar", Choice.IMPLICIT);
		   try {
                {
				System.out.println("Here...: "+tfCari.getString().toLowerCase()+"&op="+strkm);
                final HttpConnection hpc = (HttpConnection) Connector.open("http://www.rbt-portal.example/waprbt/lagu.php?j="+encodeParam(tfCari.getString().toLowerCase())+"&op="+strkm);
                final DataInputStream  dis = new DataInputStream(hpc.openInputStream());
				System.out.println("Here2...");
				long  len = hpc.getLength();
				int ch; 
				
				final StringBuffer buffer_data = new StringBuffer();
                // getLength returns the Content-Length, or -1 when unknown. A known length reads
                // at most that many bytes, stopping early at end of stream, while -1 reads until
                // end of stream. Each byte becomes one char, so multi-byte UTF-8 text is not
                // decoded.
                if (len != -1) {
                // Read response
                for (int i = 0; i < len; i++)  {
                    if ((ch = dis.read()) != -1)  buffer_data.append((char) ch);
                }
				} else {
                    ch =0;
                    while ((ch = dis.read()) != -1)
                    buffer_data.append((char) ch);
                }

				String dataku = new String(buffer_data);
				String [] key = mysplit(dataku);
				// Skips the last split piece (text after the final ";") and stops at 12 rows. A
				// record with no "*" is skipped, and n comes from the current list size, so
				// skipped records leave no gap. For example, "Lagu A*K1;X;Lagu B*K2;" fills rows 0
				// and 1.
				for(int o=0; o<key.length-1 && daftar.size()<arrkode.length; o++) {
				String [] keku = mysplitku(key[o]);
				if (keku.length < 2) continue;
				int n = daftar.size();
				arrjudul[n] = keku[0];
				arrkode[n] = keku[1];
				daftar.append(keku[0].trim(), null);
 
				}
                
                dis.close();
				hpc.close();
				
				// With operator "none", or when the reply equals the server's not-found text, no
				// select command is set, so picking a row downloads nothing. Only Back and Exit
				// are offered.
				if (strku.equals("none") || dataku.equals("Pencarian Tidak Ditemukan*;")) {
				daftar.addCommand(CMD_BACK);
				daftar.addCommand(cmdExit);
				} else {
				daftar.setSelectCommand(cmdDownload);
				daftar.addCommand(CMD_BACK);
				} 
				
                daftar.setCommandListener(this);
                Display.getDisplay(this).setCurrent(daftar);
				}
            } catch (Exception e) {
                e.printStackTrace();
		     }
	}
	
	/**
	 * Artist search: identical to showCurrDir except the search text is sent as the a parameter
	 * instead of j.
	 */
	public void showCurrDirArt(boolean reload)
	{
		final List daftar = new List("Daftar", Choice.IMPLICIT);
		   try {
                {
				System.out.println("Here...: "+tfCari.getString().toLowerCase()+"&op="+strkm);
                final HttpConnection hpc = (HttpConnection) Connector.open("http://www.rbt-portal.example/waprbt/lagu.php?a="+encodeParam(tfCari.getString().toLowerCase())+"&op="+strkm);
                final DataInputStream  dis = new DataInputStream(hpc.openInputStream());
				System.out.println("Here2...");
				long  len = hpc.getLength();
				int ch; 
                final StringBuffer buffer_data = new StringBuffer();
                if (len != -1) {
                // Read response
                for (int i = 0; i < len; i++)  {
                    if ((ch = dis.read()) != -1)  buffer_data.append((char) ch);
                }
				} else {
                    ch =0;
                    while ((ch = dis.read()) != -1)
                    buffer_data.append((char) ch);
                }
				String dataku = new String(buffer_data);
				String [] key = mysplit(dataku);
				for(int o=0; o<key.length-1 && daftar.size()<arrkode.length; o++) {
				String [] keku = mysplitku(key[o]);
				if (keku.length < 2) continue;
				int n = daftar.size();
				arrjudul[n] = keku[0];
				arrkode[n] = keku[1];
				daftar.append(keku[0].trim(), null);
 
				}				
                dis.close();
				hpc.close();
				if (strku.equals("none") || dataku.equals("Pencarian Tidak Ditemukan*;")) {daftar.addCommand(CMD_BACK); daftar.addCommand(cmdExit);} else {daftar.setSelectCommand(cmdDownload); daftar.addCommand(CMD_BACK);} 
                daftar.setCommandListener(this);
                Display.getDisplay(this).setCurrent(daftar);
				}
            } catch (Exception e) {
                e.printStackTrace();
		     }
	}

	/**
	 * Top list: sends only the operator code and parses the reply the same way as the searches.
	 * With operator "none" the list offers only Exit.
	 */
	public void showCurrTop(String opnya) {
		System.out.println("Here...: &op="+opnya);
		List daftar = new List("Daftar", Choice.IMPLICIT);
		   try {
				System.out.println("Here...: &op="+opnya);
                HttpConnection hpc = (HttpConnection) Connector.open("http://www.rbt-portal.example/waprbt/lagu.php?op="+opnya);
                DataInputStream  dis = new DataInputStream(hpc.openInputStream());
				System.out.println("Here2...");
				long  len = hpc.getLength();
				int ch; 
				StringBuffer buffer_data = new StringBuffer();
				if (len != -1) {
                // Read response
                for (int i = 0; i < len; i++)  {
                    if ((ch = dis.read()) != -1)  buffer_data.append((char) ch);
                }
				} else {
                    ch =0;
                    while ((ch = dis.read()) != -1)
                    buffer_data.append((char) ch);
                }
		String dataku = new String(buffer_data);
		String [] key = mysplit(dataku);
				
		for(int o=0; o<key.length-1 && daftar.size()<arrkode.length; o++) {
		String [] keku = mysplitku(key[o]);
		if (keku.length < 2) continue;
		int n = daftar.size();
		arrjudul[n] = keku[0];
		arrkode[n] = keku[1];
		daftar.append(keku[0].trim(), null);
 
		}
				
		dis.close();
		hpc.close();	
		if (strku.equals("none")) daftar.addCommand(cmdExit); else {daftar.setSelectCommand(cmdDownload); daftar.addCommand(CMD_BACK);} 
		daftar.setCommandListener(this);
		Display.getDisplay(this).setCurrent(daftar);
            } catch (Exception e) {
                e.printStackTrace();
		     }
	}
	
	/**
	 * Returns the whole response body as the operator code. On an exception, "none" is used only
	 * if no code was stored earlier; otherwise the earlier value is returned.
	 */
	public String cekoperator() {
		   try {
                HttpConnection hpc = (HttpConnection) Connector.open("http://www.rbt-portal.example/mywap/myip.php");
                DataInputStream  dis = new DataInputStream(hpc.openInputStream());
				System.out.println("Here2...");
				long  len = hpc.getLength();
				int ch; 
                StringBuffer buffer_data = new StringBuffer();
                if (len != -1) {
                // Read response
                for (int i = 0; i < len; i++)  {
                    if ((ch = dis.read()) != -1)  buffer_data.append((char) ch);
                }
				} else {
                    ch =0;
                    while ((ch = dis.read()) != -1)
                    buffer_data.append((char) ch);
                }
		String dataku = new String(buffer_data);
		System.out.println(dataku);
		operator = dataku;
                dis.close();
                hpc.close();	
            } catch (Exception e) {
                e.printStackTrace();
                if (operator == null) operator = "none";
		     }
			 return operator;
	}
	public void request(String kode,final String op) {
		System.out.println("Data Parsing : "+op);
		final String op1 = op;
		final String kd = kode;
		final String isisms, nomer;
		    if (op.equals("TSEL")) {
			System.out.println("Kode Yang Anda Pilih : "+kode);
			isisms="RING SUB " + kode;
			nomer="sms://1212";
			new Thread() {
            public void run() {
			runSMS(isisms, nomer, op1, kd); 
            };
			}.start();
			} else if (op.equals("ISAT")) {
			isisms="SET " + kode;
			nomer="sms://808";
			new Thread() {
            public void run() {
			runSMS(isisms, nomer, op1, kd); 
            };
			}.start();		
			} else if (op.equals("XL")) {
			isisms=kode;
			nomer="sms://1818";
			new Thread() {
            public void run() {
			runSMS(isisms, nomer, op1, kd); 
            };
			}.start();			
			} else if (op.equals("FLEXI")) {
			isisms = "RING SUB " + kode;
			nomer="sms://1212";
			new Thread() {
            public void run() {
			runSMS(isisms, nomer, op1, kd); 
            };
			}.start();
			} else if (op.equals("AXIS")) {
			isisms="ON " + kode;
			nomer="sms://333";
			new Thread() {
            public void run() {
			runSMS(isisms, nomer, op1, kd); 
            };
			}.start();
			} else if (op.equals("THREE")) {
			isisms="RBT " + kode;
			nomer ="sms://1212";
			new Thread() {
            public void run() {
			runSMS(isisms, nomer, op1, kd); 
            };
			}.start();
 			} else if (op.equals("ESIA")) {
			isisms = "RING " + kode;
			nomer="sms://888";
			new Thread() {
            public void run() {
			runSMS(isisms, nomer, op1, kd); 
            };
			}.start();
 			}
	}	

// Decodes a Base64 string into its characters
public String decode64(String inputString) {
String tt = "";

  String keyString =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

  int length = inputString.length();
  int index = 0;
  char c1, c2, c3;
  char e1, e2, e3, e4;
  int i1, i2, i3, i4;

  do {
    e1 = inputString.charAt(index++);
    i1 = keyString.indexOf(e1);

    e2 = inputString.charAt(index++);
    i2 = keyString.indexOf(e2);

    e3 = inputString.charAt(index++);
    i3 = keyString.indexOf(e3);

    e4 = inputString.charAt(index++);
    i4 = keyString.indexOf(e4);

    c1 = (char) ( (i1 << 2) | (i2 >> 4) );
    c2 = (char) ( ( (i2 & 0xf) << 4) | (i3 >> 2) );
    c3 = (char) ( ( (i3 & 3) << 6) | i4);

    tt = tt + new Character(c1).toString();
    if (i3 != 64) {
	tt = tt + new Character(c2).toString();
    }
    if (i4 != 64) {
    	tt = tt + new Character(c3).toString();
    }
  } while (index < length);

  return tt;
}

	/**
	 * Sends the song code and operator code as query values and reads the response to the end
	 * before closing the connection. Errors are only printed.
	 */
	public void showRating(String kdlagu, String oprid) {
		System.out.println("Kode Lagu...: &op="+kdlagu);
		System.out.println("Operatornya...: &op="+oprid);
		   try {
				System.out.println("Here...: &op="+strkm);
                HttpConnection hpc = (HttpConnection) Connector.open("http://www.rbt-portal.example/waprbt/rating.php?kdlagu="+kdlagu+"&oprid="+oprid);
                DataInputStream  dis = new DataInputStream(hpc.openInputStream());
				System.out.println("Here2...");
				long  len = hpc.getLength();
				int ch; 
				StringBuffer buffer_data = new StringBuffer();
				if (len != -1) {
                // Read response
                for (int i = 0; i < len; i++)  {
                    if ((ch = dis.read()) != -1)  buffer_data.append((char) ch);
                }
				} else {
                    ch =0;
                    while ((ch = dis.read()) != -1)
                    buffer_data.append((char) ch);
                }
				String dataku = new String(buffer_data);
		dis.close();
		hpc.close();	
		
            } catch (Exception e) {
                e.printStackTrace();
		     }
	}
	
	//Mengirim SMS
    public void runSMS(final String isi, final String alamat, final String op, final String kd){
        MessageConnection conn = null;
         try{
            conn = (MessageConnection)Connector.open(alamat);
			
				if (alamat.equals("sms://1212")) {
				adn = "1212";	
				} else if (alamat.equals("sms://1818")) {
				adn = "1818";
				} else if (alamat.equals("sms://808")) {
				adn = "808";
				System.out.println(adn);
				} else if (alamat.equals("sms://888")) {
				adn = "888";
				System.out.println(adn);
				} else if (alamat.equals("sms://333")) {
				adn = "333";
				System.out.println(adn);
				}
            System.out.println(isi);
            TextMessage txtmsg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtmsg.setPayloadText(isi);
            conn.send(txtmsg);
			alert.setString("Sedang mengirim ke nomor "+alamat.substring(6));
            alert.setType(AlertType.INFO);
            
			// The rating request runs on its own thread so the status screen appears without
			// waiting for HTTP.
			new Thread() {
            public void run() {
			showRating(kd, op);
            };
			}.start();
			List sukses = new List("STATUS SMS", Choice.IMPLICIT);
            sukses.append(isi+" DIKIRIM KE "+adn, null);
			sukses.addCommand(CMD_BACK);
			sukses.addCommand(cmdExit);
            sukses.setCommandListener(this);
            // The alert is shown first, and the status list replaces it once the alert is
            // dismissed or times out.
            Display.getDisplay(this).setCurrent(alert, sukses);
        } catch(Exception e) {
            e.printStackTrace();
        } 
        if (conn!=null) {
          try{
            conn.close();
          } catch(IOException e) { 
            e.printStackTrace();
          }
        }
    }

   
}
