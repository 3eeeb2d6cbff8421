/*
 * Runs the command held by a SuBinaryCheck as a child process and collects its standard output,
 * one list entry per line. runCommand starts the process and reads stdout to end of stream. A
 * finally block then closes both streams and destroys the process. If the process cannot start,
 * the method returns null. A read IOException returns the lines gathered so far.
 */
package org.vellevio.devicefp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * 执行命令，按行返回命令输出
 */
public class CommandRunner {
    public CommandRunner() {
    }

    public ArrayList<String> runCommand(SuBinaryCheck suBinaryCheck) throws Exception {
        ArrayList<String> results = new ArrayList<String>();
        java.lang.Process process = null;
        try {

            process = Runtime.getRuntime().exec(suBinaryCheck.command);

        } catch (IOException ex) {
            DebugLog.exception(ex);
            // Null here signals that no process was started, which callers can tell apart from an
            // empty list for a command that printed nothing.
            return null;
        } catch (NullPointerException ex) {
            DebugLog.exception(ex);
            return null;
        }
        BufferedWriter stdin = null; //capture process stdin
        BufferedReader stdout = null; //capture process stdout
        try {
            // Nothing is written to stdin; closing it in the finally block gives the child
            // end-of-input. Stderr is never read; destroying the process closes it.
            stdin = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String str = null;

            //读出命令行输出
            while ((str = stdout.readLine()) != null) {
                // The limit is 1024*100 = 102,400 characters. Neither handler below catches the
                // plain Exception thrown here, so it leaves runCommand, but only after the finally
                // block has closed the streams and destroyed the process.
                if (str.length() > 1024*100) {
                    throw new Exception("input too long");
                }
                results.add(str);
            }

        } catch (IOException e) {
            DebugLog.exception(e);

            return results;
        } catch (NullPointerException e) {
            // After a NullPointerException while reading, control falls through the finally block
            // to return the lines read so far.
            DebugLog.exception(e);
        } finally {
            try {
                if (stdin != null) stdin.close(); //close stdin
            } catch (IOException ex) {
                DebugLog.exception(ex);
            }
            try {
                if (stdout != null) stdout.close(); //close stdout
            } catch (IOException ex) {
                DebugLog.exception(ex);
            }
            process.destroy();
        }

        return results;
    }


}
