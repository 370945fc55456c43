/*
 * Stand-in for an HTTP server that authenticates by NTLM, such as IIS: on 127.0.0.1 it
 * answers a type 1 message with a type 2 message holding a random challenge, and a
 * type 3 message with 200 only when its user is the one configured and its LM response
 * is the one computed from that user's password and the challenge; else with 401.
 *
 * usage: NtlmServer <port> <user> <password>
 */
package stubs.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NtlmServer extends Thread
{
  private final ServerSocket m_serverSocket;
  private final String m_sUser;
  private final String m_sPassword;

  public NtlmServer(int iPort, String sUser, String sPassword) throws IOException
  {
    m_serverSocket = new ServerSocket(iPort, 50, InetAddress.getByName("127.0.0.1"));
    m_sUser = sUser;
    m_sPassword = sPassword;
    setDaemon(true);
  }

  public static void main(String[] args) throws Exception
  {
    NtlmServer server = new NtlmServer(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println("NTLM server on http://127.0.0.1:" + server.getPort() + "/");
    server.run();
  }

  public int getPort()
  {
    return m_serverSocket.getLocalPort();
  }

  public void close() throws IOException
  {
    m_serverSocket.close();
  }

  public void run()
  {
    while (!m_serverSocket.isClosed())
    {
      try
      {
        final Socket socket = m_serverSocket.accept();
        new Thread()
        {
          public void run()
          {
            serve(socket);
          }
        }.start();
      }
      catch (IOException ioe)
      {
        // closed
      }
    }
  }

  /** Serves the requests of one connection, to which an NTLM handshake is bound. */
  private void serve(Socket socket)
  {
    byte[] challenge = null;
    try
    {
      InputStream in = socket.getInputStream();
      OutputStream out = socket.getOutputStream();
      String sHeaders;
      // The request line is never read, so every method and path gets the same handshake, and any
      // body is read and discarded.
      while (null != (sHeaders = readHeaders(in)))
      {
        String sAuthorization = header(sHeaders, "authorization");
        in.readNBytes(Integer.parseInt(null == header(sHeaders, "content-length") ? "0" : header(sHeaders, "content-length")));
        if (null == sAuthorization || !sAuthorization.startsWith("NTLM "))
        {
          respond(out, "401 Unauthorized", "WWW-Authenticate: NTLM\r\n", "");
          break;
        }
        byte[] message = Base64.getDecoder().decode(sAuthorization.substring(5).trim());
        if (1 == message[8])
        {
          challenge = new byte[8];
          new SecureRandom().nextBytes(challenge);
          // This type 2 message holds only the signature, the type, two flag bytes and the
          // challenge, with no target name or target information block.
          byte[] type2 = new byte[32];
          System.arraycopy("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII), 0, type2, 0, 8);
          type2[8] = 2;
          type2[20] = 1;
          type2[21] = 2;
          System.arraycopy(challenge, 0, type2, 24, 8);
          respond(out, "401 Unauthorized", "WWW-Authenticate: NTLM " + Base64.getEncoder().encodeToString(type2) + "\r\n", "");
        }
        else if (3 == message[8] && null != challenge && isAuthentic(message, challenge))
        {
          respond(out, "200 OK", "", "authenticated as " + m_sUser + "\n");
          break;
        }
        else
        {
          respond(out, "401 Unauthorized", "", "");
          break;
        }
      }
      socket.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private boolean isAuthentic(byte[] type3, byte[] challenge) throws Exception
  {
    String sUser = new String(field(type3, 36), StandardCharsets.US_ASCII);
    // Only the user name and the LM response field are compared: the domain, the workstation and
    // the NT response, which a standard NTLM server can also verify, are ignored, so a client must
    // send an LM response for this stub to answer 200.
    return sUser.equalsIgnoreCase(m_sUser) && Arrays.equals(field(type3, 12), lmResponse(m_sPassword, challenge));
  }

  /** A field of an NTLM message, through its length and offset at the given position. */
  private static byte[] field(byte[] message, int iPosition)
  {
    int iLength = (message[iPosition] & 0xFF) | (message[iPosition + 1] & 0xFF) << 8;
    int iOffset = (message[iPosition + 4] & 0xFF) | (message[iPosition + 5] & 0xFF) << 8;
    return Arrays.copyOfRange(message, iOffset, iOffset + iLength);
  }

  /** The LM response: the challenge encrypted with three DES keys from the LM hash of the password. */
  static byte[] lmResponse(String sPassword, byte[] challenge) throws Exception
  {
    byte[] password = Arrays.copyOf(sPassword.toUpperCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII), 14);
    byte[] magic = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);
    byte[] hash = new byte[21];
    System.arraycopy(des(password, 0, magic), 0, hash, 0, 8);
    System.arraycopy(des(password, 7, magic), 0, hash, 8, 8);
    byte[] response = new byte[24];
    for (int i = 0; i < 3; i++)
    {
      System.arraycopy(des(hash, 7 * i, challenge), 0, response, 8 * i, 8);
    }
    return response;
  }

  /** Encrypts the data with the DES key made of the 56 bits at the offset. */
  private static byte[] des(byte[] keyBits, int iOffset, byte[] data) throws Exception
  {
    byte[] key = new byte[8];
    for (int i = 0; i < 8; i++)
    {
      int iBit = 7 * i;
      int iPair = ((keyBits[iOffset + iBit / 8] & 0xFF) << 8) | (iBit / 8 + 1 < 7 ? keyBits[iOffset + iBit / 8 + 1] & 0xFF : 0);
      key[i] = (byte) ((iPair >> (9 - iBit % 8)) << 1);
    }
    Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
    return cipher.doFinal(data);
  }

  private static String readHeaders(InputStream in) throws IOException
  {
    ByteArrayOutputStream headers = new ByteArrayOutputStream();
    int iByte;
    while (-1 != (iByte = in.read()))
    {
      headers.write(iByte);
      if (headers.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n"))
      {
        return headers.toString(StandardCharsets.US_ASCII);
      }
    }
    return null;
  }

  private static String header(String sHeaders, String sName)
  {
    String[] sLines = sHeaders.split("\r\n");
    for (int i = 1; i < sLines.length; i++)
    {
      int iColon = sLines[i].indexOf(':');
      if (0 < iColon && sLines[i].substring(0, iColon).trim().equalsIgnoreCase(sName))
      {
        return sLines[i].substring(iColon + 1).trim();
      }
    }
    return null;
  }

  private static void respond(OutputStream out, String sStatus, String sHeaders, String sBody) throws IOException
  {
    byte[] body = sBody.getBytes(StandardCharsets.US_ASCII);
    out.write(("HTTP/1.1 " + sStatus + "\r\n" + sHeaders + "Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
    out.write(body);
    out.flush();
  }
}
