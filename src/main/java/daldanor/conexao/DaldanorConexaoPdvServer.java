/*
 * Sends requests from the PDV to DaldanorPdvServer over HTTP POST multipart bodies through one
 * shared instance. enviaRequisicao opens the connection through criarConexao and writes each
 * name/value pair as a part. Values are Java-serialized one part per pair, or, when a file is
 * uploaded, all go into one JSON part followed by the file. It reads the reply back as a
 * Java-serialized or JSON ResponseResult. Failures are turned into failed results through
 * tratarErroConexao, and the optional statusRede consumer hears true after a reply and false on
 * I/O errors. invokeDownload sends its pairs as headers and streams the reply into a file.
 */
package daldanor.conexao;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.ExceptionHandler;
import daldanor.common.exceptions.ProcessedException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.process.ResponseJsonResult;
import daldanor.common.process.ResponseObjectResult;
import daldanor.common.process.ResponseResult;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.job.Jobs;
import daldanor.pdv.DaldanorConexao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Classe para controlar a conexao entre PDV e DaldanorPdvServer.
 *
 * @see DaldanorConexao
 */
public class DaldanorConexaoPdvServer implements DaldanorConexao
{
    /**
     * Base of every request URL. It is overwritten on each getInstance call, so the most recent
     * host applies to all holders of the instance.
     */
    private String hostName;
    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static DaldanorConexaoPdvServer instance;
    /**
     * Optional listener for network state, checked for null before every use in the request paths.
     */
    private Utils.Consumer<Boolean> statusRede;
    /**
     * Line separator used for the multipart framing.
     */
    private String crlf = "\r\n";

    private DaldanorConexaoPdvServer ()
    {
    }

    public static DaldanorConexaoPdvServer getInstance (String hostName)
    {
        if ( instance == null ) {
            instance =  new DaldanorConexaoPdvServer();
        }

        instance.hostName = hostName;
        return instance;
    }

    public void setStatusRede (Utils.Supplier<Boolean> statusRede)
    {
       this.statusRede.accept(null); //TODO: ajustar
    }

    private HttpURLConnection criarConexao (final Parametros parametros, String boundary,boolean objectJava)
    {
        try {
            URL url = new URL (hostName + "/DaldanorPdvServer/" + parametros.getActionWebService() + (StringUtil.nullOrEmpty(parametros.getService(), parametros.getMethod()) ? "" : "/"+ parametros.getService()+"/" + parametros.getMethod()));

            HttpURLConnection conexao = (HttpURLConnection) url.openConnection ();
            conexao.setRequestMethod ("POST");
            conexao.setDoOutput (true);
            conexao.setDoInput (true);
            conexao.setUseCaches (false);
            // Connect and read each give up after 10 seconds.
            conexao.setConnectTimeout (10000);
            conexao.setReadTimeout (10000);
            conexao.setRequestProperty ("authorization", parametros.getToken ());
            // The transactiontype header is set only for requests whose reply is expected as a
            // Java-serialized object.
            if (objectJava) {
                conexao.setRequestProperty ("transactiontype", "java");
            }
            conexao.setRequestProperty ("Content-Type", "multipart/form-data; boundary=" + boundary);
            return conexao;
        } catch ( IOException e ) {
            // Reports the network as down before the failure is raised as a UserException to the
            // caller.
            if ( this.statusRede != null ) {
                this.statusRede.accept(false);
            }

            DaldanorLogger.logDebugger (TagPdv.CONEXAO_SERVER, "Erro :" + e.getMessage ());
            throw new UserException ("Problema ao conectar ao servidor");
        }
    }

    private ResponseResult enviaRequisicao (final Parametros parametros)
    {
        // The time-based marker separates the multipart parts and must not appear inside any
        // part's data.
        String boundary = "===" + System.currentTimeMillis () + "===";

        // objectJava is true only without an upload file, which matches the Java deserialization
        // path used for the reply later.
        HttpURLConnection conexao = criarConexao (parametros, boundary,parametros.getUploadFile()==null);

        // Streams the body in 4096-byte chunks, so no total length is needed up front. This must
        // be set before getOutputStream is called.
        conexao.setChunkedStreamingMode (4096);
        ResponseResult objetoRequest = null;
        Object[] parametrosUploadFile = null;

        try (OutputStream request = conexao.getOutputStream ()) {

            if (parametros.getUploadFile() != null) {
                // getParametros is read as alternating name/value pairs, so there is one slot per
                // value and the array is expected to have even length.
                parametrosUploadFile = new Object[parametros.getParametros().length/2];
            }

            for ( int i = 0; i < parametros.getParametros().length; i += 2 ) {
                try {
                    if (parametros.getUploadFile() == null) {
                        montaParametro (request, boundary, String.valueOf (parametros.getParametros ()[i]), Utils.serialize (parametros.getParametros ()[i + 1]));
                    } else {
                        // i - i/2 maps the pair index to the slot: i=0 goes to 0, i=2 to 1, i=4 to
                        // 2. Names are dropped in this mode.
                        parametrosUploadFile[i-i/2] = parametros.getParametros ()[i + 1];
                    }

                } catch ( IOException erroParametro ) {
                    erroParametro.printStackTrace ();
                }

            }


            if (parametros.getUploadFile() != null) {
                // In upload mode all values travel as one JSON array in a part named
                // "methodParams".
                montaParametro(request, boundary, "methodParams", DaldanorGson.getGson().toJson(parametrosUploadFile).getBytes());
            }

            request.write (crlf.getBytes ());
            request.flush ();


            if ( parametros.getUploadFile()!= null ) {
                String fileName = parametros.getUploadFile().getName();

                //conteúdo do arquivo
                request.write (("--" + boundary).getBytes ());
                request.write (crlf.getBytes ());
                // The file part's form field name is "File." followed by the file name, and its
                // content type is guessed from the name's extension.
                request.write (("Content-Disposition: form-data; name=\"File." + fileName + "\"; filename=\"" + fileName + "\"").getBytes ());
                request.write (crlf.getBytes ());
                request.write (("Content-Type: " + URLConnection.guessContentTypeFromName (fileName)).getBytes ());
                request.write (crlf.getBytes ());
                request.write ("Content-Transfer-Encoding: binary".getBytes ());
                request.write (crlf.getBytes ());
                request.write (crlf.getBytes ());
                request.flush ();


                try ( FileInputStream inputStream = new FileInputStream (parametros.getUploadFile()) ) {
                    byte[] buffer = new byte[4096];
                    // Read file
                    int bytesRead = -1;
                    int maxBufferSize = 4096;
                    // Reads the file in chunks of at most 4096 bytes sized by available(), and
                    // stops when a read returns no bytes.
                    int bytesAvailable = inputStream.available();
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    buffer = new byte[bufferSize];
                    bytesRead = inputStream.read(buffer, 0, bufferSize);
                    while (bytesRead > 0) {
                        request.write(buffer, 0, bufferSize);
                        bytesAvailable = inputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = inputStream.read(buffer, 0, bufferSize);
                    }

                    request.flush ();
                    request.write (crlf.getBytes ());
                    request.flush ();

                    request.write (crlf.getBytes ());
                    request.flush ();

                }
            }

            // The closing delimiter "--boundary--" ends the multipart body, and closing the stream
            // completes the chunked request.
            request.write (("--" + boundary + "--").getBytes ());
            request.write (crlf.getBytes ());
            request.close ();

            conexao.connect ();

            final int status = conexao.getResponseCode ();

            // Only 200 and 201 are treated as success. Any other status is read from the error
            // stream.
            if ( status == HttpURLConnection.HTTP_CREATED || status == HttpURLConnection.HTTP_OK ) {

                try {
                    // Without an upload, the success body is a Java-serialized ResponseResult.
                    // With an upload, it is JSON text, joined line by line and parsed into
                    // ResponseJsonResult.
                    if (parametros.getUploadFile() == null) {
                        ObjectInputStream response = new ObjectInputStream(conexao.getInputStream());
                        objetoRequest = (ResponseResult) response.readObject();
                    } else {

                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conexao.getInputStream()))) {
                            StringBuilder response = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                response.append(line);
                            }

                            objetoRequest = DaldanorGson.getGson().fromJson(response.toString(),ResponseJsonResult.class);

                        }
                    }
                } catch (Exception erroResposta) {
                    erroResposta.printStackTrace();
                    objetoRequest = tratarErroConexao(new ExceptionHandler().processException(new ApplicationException(erroResposta)));
                }
            } else {

                try {
                    // An error body is first read as a Java-serialized ResponseResult.
                    // StreamCorruptedException means it is not in that format, so it is read again
                    // as text, and the text becomes the exception message.
                    final ObjectInputStream response = new ObjectInputStream(conexao.getErrorStream());
                    objetoRequest = (ResponseResult) response.readObject();
                } catch ( StreamCorruptedException erroStream) {

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conexao.getErrorStream()));
                    StringBuilder responseString = new StringBuilder();
                    String line;
                    while ((line=bufferedReader.readLine()) != null) {
                        responseString.append(line);
                    }

                    bufferedReader.close();
                    objetoRequest = tratarErroConexao(new ExceptionHandler().processException(new ApplicationException(responseString.toString())));
                } catch ( ClassNotFoundException erroClasse) {
                    erroClasse.printStackTrace();
                    objetoRequest = tratarErroConexao(new ExceptionHandler().processException(new ApplicationException(erroClasse)));
                }
            }

            conexao.disconnect ();

            // A reply of any status counts as the network being up. Exceptions from the listener
            // are swallowed so they cannot change the result.
            try {
                if ( statusRede != null ) {
                    statusRede.accept(true);
                }
            } catch ( Exception erroStatus) {
                erroStatus.getSuppressed();
            }

        } catch ( IOException e ) {

            try {
                if ( statusRede != null ) {
                    statusRede.accept(false);
                }
            } catch ( Exception erroStatus) {
                erroStatus.getSuppressed();
            }

            // Any IOException during the exchange marks the network as down and is returned as a
            // failed result.
            objetoRequest = tratarErroConexao(new ExceptionHandler().processException(e));
        }

        // An AbortException cause is rethrown with its message rather than returned. Other
        // failures reach the caller as results with isProcessOk false.
        if (!objetoRequest.isProcessOk() && objetoRequest.getProcessedException().getCause() instanceof AbortException ) {
            throw new AbortException(objetoRequest.getProcessedException().getCause().getMessage());
        }

        return objetoRequest;
    }

    @Override
    public ResponseResult invokeDownload (Parametros parametros, File arquivoDownload)
    {
        String boundary = "===" + System.currentTimeMillis() + "===";

        // Downloads send their parameters as request headers, and the request body is empty.
        HttpURLConnection conexao = criarConexao (parametros, boundary, false);

        conexao.setChunkedStreamingMode (4096);
        ResponseResult objetoRequest = null;

        for ( int i = 0; i < parametros.getParametros().length; i += 2 ) {
            // Each name/value pair becomes a header through String.valueOf, so a null value is
            // sent as "null".
            conexao.setRequestProperty (String.valueOf (parametros.getParametros ()[i]), String.valueOf (parametros.getParametros ()[i + 1]));
        }

        try ( OutputStream request = conexao.getOutputStream () ) {

            request.close ();
            conexao.connect ();

            final int status = conexao.getResponseCode ();

            if ( status == HttpURLConnection.HTTP_CREATED || status == HttpURLConnection.HTTP_OK ) {
                try (BufferedInputStream inputStream = new BufferedInputStream(conexao.getInputStream())) {
                    try (FileOutputStream fileOutputStream = new FileOutputStream(arquivoDownload)) {
                        byte[] dataBuffer = new byte[4096];
                        int bytesRead;
                        // Reads at most 1024 bytes per call into the 4096-byte buffer and copies
                        // until end of stream. Success returns a result with processOk true and no
                        // payload.
                        while ((bytesRead = inputStream.read(dataBuffer, 0, 1024)) != -1) {
                            fileOutputStream.write(dataBuffer, 0, bytesRead);
                        }

                        fileOutputStream.flush();
                        objetoRequest = new ResponseObjectResult();
                        objetoRequest.setProcessOk(true);
                    }
                }
            } else {
                InputStream in = conexao.getErrorStream ();

                // Falls back to the normal input stream when the connection gives no error body.
                if ( in == null )
                    in = conexao.getInputStream ();

                ObjectInputStream ois = new ObjectInputStream ( in );

                Object object = ois.readObject ();
                ois.close();

                // The server's error object is expected to be either a Throwable or a String
                // message.
                if ( object instanceof Throwable ) {
                    objetoRequest = tratarErroConexao (new ExceptionHandler ().processException ( (Throwable) object) );
                } else {
                    objetoRequest = tratarErroConexao (new ExceptionHandler ().processException(new ApplicationException (((String)object))));
                }

                in.close ();
            }
        } catch ( IOException | ClassNotFoundException e ) {
            e.printStackTrace ();
            DaldanorLogger.error(e);
        } finally {
            try {
                conexao.connect ();
            } catch ( IOException e ) {
                e.printStackTrace ();
                DaldanorLogger.error(e);
            }
        }

        return objetoRequest;
    }

    /**
     * Wraps a processed exception in a result with processOk false. Every failure path builds its
     * return value here.
     */
    private ResponseResult tratarErroConexao (ProcessedException exception)
    {
        ResponseObjectResult objetoRequest = new ResponseObjectResult ();
        objetoRequest.setProcessOk (false);
        objetoRequest.setProcessedException (exception);
        return objetoRequest;
    }
    
    /**
     * Writes one part: the delimiter, a Content-Disposition with the name, a text/plain UTF-8
     * type, a Content-Length, a blank line, the raw bytes, and a closing CRLF.
     */
    private void montaParametro (OutputStream request, String boundary, String nome, byte[] valor) throws IOException
    {
        String crlf = "\r\n";
        request.write (("--" + boundary).getBytes ("UTF-8"));
        request.write (crlf.getBytes ("UTF-8"));
        request.write (("Content-Disposition: form-data; name=\"" + nome + "\"").getBytes ("UTF-8"));
        request.write (crlf.getBytes ("UTF-8"));
        request.write ("Content-Type: text/plain; charset=UTF-8".getBytes ("UTF-8"));
        request.write (crlf.getBytes ("UTF-8"));
        request.write (("Content-Length: " + valor.length).getBytes ("UTF-8"));
        request.write (crlf.getBytes ("UTF-8"));
        request.write (crlf.getBytes ("UTF-8"));
        request.write (valor);
        request.write (crlf.getBytes ("UTF-8"));
    }

    @Override
    public ResponseResult invokeRemoteToResult(final Parametros parametros) {
        // Runs the request synchronously on the caller's thread, without the class lock used by
        // invokeRemote.
        return enviaRequisicao(parametros);
    }

    @Override
    public void invokeRemote(final Parametros parametros, final CallBack callback)
    {
        // Hands the request to Jobs.run. Locking on the class object lets only one invokeRemote
        // request run at a time across all instances, and the optional callback runs inside the
        // lock once the result is ready.
        Jobs.run(() -> {
            synchronized ( getClass() ) {
                ResponseResult result = enviaRequisicao(parametros);

                if (callback != null) {
                    callback.executaDepois(result);
                }
            }
        });
    }

	@Override
	public void setStatusRede(Utils.Consumer<Boolean> statusRede) {
		// This is the setter that stores the listener notified by enviaRequisicao and
		// criarConexao.
		this.statusRede = statusRede;
		
	}
}
